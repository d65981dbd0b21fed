// Stand-in for the Firebase Realtime Database client (firebase-database): that library is not served
// here, and the real one needs Google's servers. This is its bean mapping: objects to tree nodes and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts written values into unmodifiable sorted tree nodes and reads nodes back into beans,
 * maps, enums and boxed numbers by reflection, ordering children as Firebase does. Conversion
 * failures here surface as IllegalArgumentException or IllegalStateException, where the library
 * throws its own DatabaseException.
 */
final class Mapper {

    /** Firebase's child order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private Mapper() {
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * Turns a written value into a tree node: beans (getters and public fields) and maps become
     * sorted unmodifiable maps without null entries, an empty one becomes null (deleted), integral
     * numbers become Long, others Double, and ServerValue.TIMESTAMP the current time in ms as a Long.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> out = newNode();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The library sends this placeholder to the server, which fills in the server's clock.
            // Here the device's current time is stored at once, when the value is written.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be Strings: " + e.getKey());
                }
                put(out, (String) e.getKey(), e.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // The library stores a List or array as a node keyed 0, 1, 2 and reads it back into
            // List properties. This stub throws instead, so a bean with a non-null List or array
            // property cannot be written.
            throw new IllegalArgumentException("Lists are not kept by this stand-in: " + value.getClass());
        } else {
            for (Method m : value.getClass().getMethods()) {
                String name = getterName(m);
                if (name != null) {
                    put(out, name, invoke(m, value));
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (isProperty(f)) {
                    try {
                        put(out, f.getName(), f.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return out.isEmpty() ? null : Collections.unmodifiableSortedMap(out);
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object node = toTree(value);
        if (node != null) {
            out.put(key, node);
        }
    }

    /** A tree node as plain Java values: HashMaps of Strings, Longs, Doubles and Booleans. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /**
     * A tree node as {@code type}. Beans need a no-arg constructor; each child with a setter (or a
     * public field) of its name is converted to that property's type, and absent ones keep the
     * constructor's defaults. Numbers are coerced to the property's number type.
     */
    static Object fromTree(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> cls = rawClass(type);
        if (cls == Object.class) {
            return toPlain(node);
        }
        if (cls == String.class || cls == Boolean.class || cls == boolean.class) {
            if (!box(cls).isInstance(node)) {
                throw cannotConvert(node, cls);
            }
            return node;
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            if (!(node instanceof Number)) {
                throw cannotConvert(node, cls);
            }
            return number((Number) node, box(cls));
        }
        if (cls.isEnum()) {
            return enumValue(cls, node);
        }
        if (!(node instanceof Map)) {
            throw cannotConvert(node, cls);
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (Map.class.isAssignableFrom(cls)) {
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            @SuppressWarnings("unchecked")
            Map<String, Object> out = cls.isInterface() ? new HashMap<>() : (Map<String, Object>) newInstance(cls);
            for (Map.Entry<?, ?> e : children.entrySet()) {
                out.put((String) e.getKey(), fromTree(e.getValue(), valueType));
            }
            return out;
        }
        Object bean = newInstance(cls);
        Map<String, Method> setters = new HashMap<>();
        for (Method m : cls.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && !m.isBridge()
                    && m.getName().startsWith("set") && m.getName().length() > 3) {
                setters.put(propertyName(m.getName().substring(3)), m);
            }
        }
        for (Map.Entry<String, Method> s : setters.entrySet()) {
            if (children.containsKey(s.getKey())) {
                Method setter = s.getValue();
                invoke(setter, bean, fromTree(children.get(s.getKey()), setter.getGenericParameterTypes()[0]));
            }
        }
        for (Field f : cls.getFields()) {
            if (isProperty(f) && !setters.containsKey(f.getName()) && children.containsKey(f.getName())) {
                try {
                    f.set(bean, fromTree(children.get(f.getName()), f.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return bean;
    }

    /** "getImageURL" → "imageURL", "isOn" (boolean) → "on"; null when m is not a property getter. */
    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge()
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return propertyName(name.substring(3));
        }
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        if (bool && name.startsWith("is") && name.length() > 2) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    /** Lower-cases the leading run of capitals, as Firebase names bean properties. */
    private static String propertyName(String withoutPrefix) {
        char[] chars = withoutPrefix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && f.getDeclaringClass() != Object.class;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not call " + m, e);
        }
    }

    private static Object newInstance(Class<?> cls) {
        Constructor<?> constructor;
        try {
            constructor = cls.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " does not define a no-argument constructor.");
        }
        try {
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + cls.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class; // wildcards and type variables
    }

    private static Class<?> box(Class<?> cls) {
        if (!cls.isPrimitive()) {
            return cls;
        }
        if (cls == int.class) return Integer.class;
        if (cls == long.class) return Long.class;
        if (cls == double.class) return Double.class;
        if (cls == float.class) return Float.class;
        if (cls == short.class) return Short.class;
        if (cls == byte.class) return Byte.class;
        if (cls == boolean.class) return Boolean.class;
        return Character.class;
    }

    private static Object number(Number n, Class<?> target) {
        // A Long outside the int range is truncated here by intValue(), so 4294967297 becomes 1.
        // The library throws for a value outside the 32-bit integer range.
        if (target == Integer.class) return n.intValue();
        if (target == Long.class) return n.longValue();
        if (target == Double.class) return n.doubleValue();
        if (target == Float.class) return n.floatValue();
        if (target == Short.class) return n.shortValue();
        if (target == Byte.class) return n.byteValue();
        if (target.isInstance(n)) return n; // Number itself
        throw cannotConvert(n, target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> cls, Object node) {
        if (!(node instanceof String)) {
            throw cannotConvert(node, cls);
        }
        return Enum.valueOf((Class) cls, (String) node);
    }

    private static IllegalArgumentException cannotConvert(Object node, Class<?> cls) {
        String from = node instanceof Map ? "java.util.HashMap" : node.getClass().getName();
        return new IllegalArgumentException("Failed to convert value of type " + from + " to " + cls.getName());
    }
}
