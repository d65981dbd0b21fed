// Stands in for Matisse (com.zhihu.matisse), which no registry here serves; only what the app
// calls (GifSizeFilter, Media_List_Fragment).
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/** One media item offered by the picker. */
public class Item {
    private final Uri uri;
    public final String mimeType;
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
