/*
 * Shows an existing review read-only, reusing the entry dialog's review layout with all input
 * disabled. The constructor fills the rating bar and text from the given Review_Detail, hides the
 * submit button and the separator line, and retitles the dialog. It sizes and dims the window the
 * same way the entry dialog does. The close icon is the only control left, and tapping it
 * dismisses the dialog.
 */
package com.galbera.Custom_Views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.galbera.Models.Review_Detail
import com.galbera.R

class ReviewPop_up_show(internal val context: Context, internal val review_obj: Review_Detail) : Dialog(context, android.R.style.Theme_Translucent), View.OnClickListener {
    internal lateinit var pop_up_view: View
    internal lateinit var rating: RatingBar
    internal lateinit var cross: ImageView

    init {
        pop_up_view = LayoutInflater.from(context).inflate(R.layout.pop_review, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(pop_up_view)
        val lp = WindowManager.LayoutParams()
        rating = pop_up_view.findViewById(R.id.rating)
        // Indicator mode shows the stars but ignores touches, so the displayed rating cannot be
        // changed.
        rating.setIsIndicator(true)
        cross = pop_up_view.findViewById(R.id.cross)
        cross.setOnClickListener(this)
        // With submit hidden, onClick only ever receives the close icon.
        findViewById<TextView>(R.id.submit).visibility= View.GONE
        (rating!!.progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(context!!.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)
        (rating!!.progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        (rating!!.progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)
        // The window setup matches the entry dialog: width comes from the _250sdp dimension,
        // height wraps the content, the window is centered, only FLAG_DIM_BEHIND is kept, and the
        // background is dimmed by 40 percent.
        lp.copyFrom(window!!.attributes)
        lp.width = context.resources.getDimension(R.dimen._250sdp).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.4f
        // A blank rating string leaves the bar unchanged. Otherwise the text is parsed as a float,
        // so "4" fills four stars.
        if (!review_obj.rating.isBlank()){
            rating.rating = review_obj.rating.toFloat()
        }
        findViewById<EditText>(R.id.review).setText(review_obj.review_description)
        findViewById<EditText>(R.id.review).setTextColor(context!!.resources.getColor(R.color.text_inactive))
        findViewById<EditText>(R.id.review).gravity = Gravity.CENTER
        // Disabling the field stops the shown review from being edited.
        findViewById<EditText>(R.id.review).isEnabled = false
        // INVISIBLE keeps title2's space in the layout, while the line uses GONE and takes no
        // space at all.
        findViewById<TextView>(R.id.title2).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.title1).setText(R.string.t_review)
        findViewById<View>(R.id.line).visibility = View.GONE
        window!!.attributes = lp
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cross -> {
                dismiss()
            }
        }
    }

}
