// Stand-in for the Firebase Realtime Database client (firebase-database): that library is not served
// here, and the real one needs Google's servers. This is the one in-memory tree of the process and its
// listeners. Writes apply at once; every event is posted to the main looper, never run inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {

    /** null (empty) or an unmodifiable sorted map; nodes are never changed, a write builds new ones. */
    private static Object root;
    private static final List<Registration> lasting = new ArrayList<>();

    private Store() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized void write(List<String> path, Object node) {
        root = replace(root, path, 0, node);
        for (Registration r : lasting) {
            r.changed(nodeAt(r.path));
        }
    }

    /** Posts the current value now and, unless once, the new value after every change under path. */
    static synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new ValueRegistration(path, listener);
        r.changed(nodeAt(path));
        if (!once) {
            lasting.add(r);
        }
    }

    /** Posts onChildAdded for every current child in key order, then the changes of the children. */
    static synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        Registration r = new ChildRegistration(path, listener);
        r.changed(nodeAt(path));
        lasting.add(r);
    }

    static synchronized void removeListener(List<String> path, Object listener) {
        lasting.removeIf(r -> {
            boolean match = r.path.equals(path) && r.listener() == listener;
            r.removed |= match;
            return match;
        });
    }

    private static Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = Mapper.newNode();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> old = (Map<String, Object>) node;
            children.putAll(old);
        }
        String key = path.get(depth);
        Object child = replace(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    private abstract static class Registration {
        final List<String> path;
        final String key;
        /** What the listener has been told so far. */
        Object last;
        boolean told;
        /** Set once removed; events posted before are then not delivered. */
        volatile boolean removed;

        Registration(List<String> path) {
            this.path = path;
            this.key = path.isEmpty() ? null : path.get(path.size() - 1);
        }

        abstract void changed(Object node);

        abstract Object listener();

        /** Posts [event] unless the listener is removed by the time it runs. */
        void deliver(Runnable event) {
            post(() -> {
                if (!removed) {
                    event.run();
                }
            });
        }
    }

    private static final class ValueRegistration extends Registration {
        private final ValueEventListener listener;

        ValueRegistration(List<String> path, ValueEventListener listener) {
            super(path);
            this.listener = listener;
        }

        @Override
        Object listener() {
            return listener;
        }

        @Override
        void changed(Object node) {
            if (told && Objects.equals(last, node)) {
                return;
            }
            told = true;
            last = node;
            DataSnapshot snapshot = new DataSnapshot(key, node);
            deliver(() -> listener.onDataChange(snapshot));
        }
    }

    private static final class ChildRegistration extends Registration {
        private final ChildEventListener listener;

        ChildRegistration(List<String> path, ChildEventListener listener) {
            super(path);
            this.listener = listener;
        }

        @Override
        Object listener() {
            return listener;
        }

        @Override
        void changed(Object node) {
            Map<?, ?> before = last instanceof Map ? (Map<?, ?>) last : Collections.emptyMap();
            Map<?, ?> after = node instanceof Map ? (Map<?, ?>) node : Collections.emptyMap();
            last = node;
            for (Map.Entry<?, ?> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot((String) e.getKey(), e.getValue());
                    deliver(() -> listener.onChildRemoved(snapshot));
                }
            }
            List<Runnable> changes = new ArrayList<>();
            String previous = null;
            for (Map.Entry<?, ?> e : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot((String) e.getKey(), e.getValue());
                String previousKey = previous;
                if (!before.containsKey(e.getKey())) {
                    deliver(() -> listener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(e.getKey()).equals(e.getValue())) {
                    changes.add(() -> listener.onChildChanged(snapshot, previousKey));
                }
                previous = (String) e.getKey();
            }
            for (Runnable change : changes) {
                deliver(change);
            }
        }
    }
}
