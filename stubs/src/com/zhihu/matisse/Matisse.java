// Stands in for Matisse (com.zhihu.matisse), which no registry here serves; only what the app
// calls (GifSizeFilter, Media_List_Fragment).
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {
    /** The result extra a picker puts its selected content Uris under. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private Matisse() {
    }

    /** The Uris selected in a picker result; empty when the result carries none. */
    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> result = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return result != null ? result : new ArrayList<Uri>();
    }
}
