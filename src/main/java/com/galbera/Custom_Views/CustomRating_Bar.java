/*
 * Row of star images inflated from a layout. setRating switches the first stars, up to the given
 * count, to the full-star drawable.
 */
package com.galbera.Custom_Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galbera.R;

public class CustomRating_Bar extends LinearLayout {

    Context context;
    LinearLayout mainlayout;

    public CustomRating_Bar(Context context) {
        super(context);
        this.context = context;
        initiateView();
    }

    public CustomRating_Bar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initiateView();
    }


    void initiateView() {
        // With a root given, inflate attaches the layout to this view and returns it, so
        // findViewById searches the newly attached children.
        mainlayout = (LinearLayout) inflate(context, R.layout.custom_rating_bar, this).findViewById(R.id.mainlayout);

    }

    // Stars sit at every other child position of the layout
    void setRating(int rating){
        for (int i=0;i<mainlayout.getChildCount();i=i+2){
            ImageView imgView=(ImageView) mainlayout.getChildAt(i);
            // Child i is star number i/2, so a rating of 3 fills children 0, 2 and 4. Stars past
            // the rating are left unchanged, not reset to empty.
            if (i/2<=rating-1){
                imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));
            }
        }
    }

}
