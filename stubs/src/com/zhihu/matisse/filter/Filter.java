// Stands in for Matisse (com.zhihu.matisse), which no registry here serves; only what the app
// calls (GifSizeFilter, Media_List_Fragment).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.UncapableCause;

import java.util.Set;

/** Decides whether a picked item may be selected; a non-null cause refuses it. */
public abstract class Filter {

    protected abstract Set<MimeType> constraintTypes();

    public abstract UncapableCause filter(Context context, Item item);

    /** True when the item is of one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
