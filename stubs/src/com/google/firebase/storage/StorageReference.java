// Stand-in for the Cloud Storage for Firebase client (firebase-storage): that library is not served here,
// and the real one needs Google's servers. An object is the file <files dir>/firebase-storage/<path>.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {

    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = path;
    }

    /** The reference at a relative path ("a" or "a/b"). */
    public StorageReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new StorageReference(childPath);
    }

    /** Copies the bytes behind uri (content: or file:) into this object; the task completes on the main looper. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Exception failure = null;
        try {
            File file = file();
            file.getParentFile().mkdirs();
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new FileNotFoundException("Cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        Exception error = failure;
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(this);
        post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(snapshot);
            }
        });
        return new UploadTask(source.getTask());
    }

    /** A file: Uri of the stored object; fails when nothing was stored here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        post(() -> {
            if (file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                source.setException(new FileNotFoundException("Object does not exist at location: " + file));
            }
        });
        return source.getTask();
    }

    private File file() {
        File file = new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
        for (String segment : path) {
            file = new File(file, segment);
        }
        return file;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
