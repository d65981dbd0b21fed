/*
 * Shared progress dialog with reference counting. getInstance reuses one static dialog for the
 * same context and counts its callers. dismisser lowers that count, and only when it reaches zero
 * does it dismiss the dialog and clear the shared instance. The window uses the DialogThemes
 * style, has no title bar and gets a translucent background colour.
 */
package com.galbera.Custom_Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.galbera.R;

public class CusDialogProg extends Dialog {

    Context context;
    static CusDialogProg instance = null;
    int count=0;

    public CusDialogProg(Context context, int layout) {
        super(context, R.style.DialogThemes);
        this.context=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        setColor();
    }

    // Shared dialog of the caller's screen; each call must be balanced by a dismisser() call
    public static CusDialogProg getInstance(Context context){

        // A call from a different context builds a fresh dialog whose count starts at zero.
        if (instance==null || instance.context!=context){
            instance=new CusDialogProg(context,R.layout.custom_progress_dialog_layout);
        }

        instance.count++;

        return instance;
    }

    public void setColor() {
        getWindow().setBackgroundDrawableResource(R.color.black20p);
    }

    public void setColor(int color){
        getWindow().setBackgroundDrawableResource(color);
    }

    public void dismisser(){
        count--;
        // Example: two getInstance calls give count 2. The first dismisser leaves 1 and keeps the
        // dialog open, and the second reaches 0 and dismisses it.
        if (count==0){
            dismiss();
            // Clearing the field makes the next getInstance build a new dialog instead of reusing
            // a dismissed one.
            instance=null;
        }
    }
}
