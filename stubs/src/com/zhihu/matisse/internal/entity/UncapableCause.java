// Stands in for Matisse (com.zhihu.matisse), which no registry here serves; only what the app
// calls (GifSizeFilter, Media_List_Fragment).
package com.zhihu.matisse.internal.entity;

/** Why an item cannot be selected (form 1: shown in a dialog), with the message to show. */
public class UncapableCause {
    public final int form;
    public final String message;

    public UncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
