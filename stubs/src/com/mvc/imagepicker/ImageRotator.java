// Stands in for ImageRotator of the image picker library com.mvc.imagepicker, which no registry
// here serves. Reads the rotation from the image's EXIF orientation and turns a bitmap by it.
package com.mvc.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ImageRotator {
    private ImageRotator() {
    }

    /**
     * Degrees (0, 90, 180 or 270) the image behind imageUri must be turned clockwise to stand
     * upright; 0 when it has no orientation or cannot be read. Camera and gallery images are read
     * alike, so isCamera changes nothing.
     */
    public static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by rotation degrees (the same bitmap for 0). */
    public static Bitmap rotate(Bitmap bitmap, int rotation) {
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
