/*
 * Builds a fixed-width, centered, dimmed confirmation dialog from pop_cus_alert, inflated in the
 * constructor. Clicks on done and cross go straight to the two abstract actions, and neither click
 * dismisses the dialog here, so each subclass decides. Callers set the message by string resource
 * and then call show.
 */
package com.galbera.Helper

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galbera.R

/**
 * Confirmation popup on the shared pop_cus_alert layout: `done` is the left (confirming) button and
 * `cross` the right (cancelling) one. Subclasses supply both actions.
 */
abstract class CustomAlertDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent) {

    internal var pop_up_view: View
    internal var done: View
    internal var cross: View
    internal var txt_pop10_message: TextView

    init {
        pop_up_view = LayoutInflater.from(activity).inflate(R.layout.pop_cus_alert, null)
        // !! makes construction throw if the layout lacks the view.
        done = pop_up_view.findViewById<View>(R.id.done)!!
        cross = pop_up_view.findViewById<View>(R.id.cross)!!
        txt_pop10_message = pop_up_view.findViewById<View>(R.id.txt_pop10_message) as TextView

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(pop_up_view)
        done.setOnClickListener { leftButtonClick() }
        cross.setOnClickListener { rightButtonClick() }

        // The current window attributes are copied and then overridden. Assigning flags replaces
        // every copied flag with FLAG_DIM_BEHIND alone, and dimAmount 0.4 sets how dark the screen
        // behind becomes.
        val params = WindowManager.LayoutParams()
        params.copyFrom(getWindow()!!.getAttributes())
        params.width = activity.getResources().getDimension(R.dimen._250sdp).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.4f
        getWindow()!!.setAttributes(params)
    }

    abstract fun leftButtonClick()

    abstract fun rightButtonClick()

    /**
     * Takes a string resource id.
     */
    fun setMessage(message: Int) {
        txt_pop10_message.text = context.getResources().getString(message)
    }
}
