/*
 * Plain dialog with its title bar removed. It sets no content view itself.
 */
package com.galbera.Custom_Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

public class Custom_Media_Picker extends Dialog {

    Context context;

    public Custom_Media_Picker(@NonNull Context context) {
        super(context);
        this.context = context;
        // The no-title feature has to be requested before any content view is set, which is why it
        // is done in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

}
