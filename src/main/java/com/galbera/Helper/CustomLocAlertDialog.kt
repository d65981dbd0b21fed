/*
 * A base popup that inflates a fixed layout with a title, a message and two text buttons, sizes
 * itself to a fixed width centered over a dimmed screen, and passes button taps to subclasses. All
 * setup happens in the constructor, so a subclass only implements the two click callbacks, then
 * callers set text and show the dialog.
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

abstract class CustomLocAlertDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent) {

    internal var message: String? = null
    internal var buttonLeft: String? = null
    internal var buttonRight: String? = null
    internal var pop_up_view: View
    internal var tvCancel: TextView
    internal var tvOk: TextView
    internal var txt_pop10_message: TextView
    internal var txt_pop_title: TextView

    init {
        pop_up_view = LayoutInflater.from(activity).inflate(R.layout.pop_cus_loc_update, null)
        tvCancel = pop_up_view.findViewById<View>(R.id.tvCancel) as TextView
        tvOk = pop_up_view.findViewById<View>(R.id.tvOk) as TextView
        txt_pop10_message = pop_up_view.findViewById<View>(R.id.txt_pop10_message) as TextView
        txt_pop_title = pop_up_view.findViewById<View>(R.id.txt_pop_title) as TextView

        // The title bar must be removed before setContentView, because Android rejects window
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(pop_up_view)
        tvCancel.setOnClickListener { leftButtonClick() }
        tvOk.setOnClickListener { rightButtonClick() }

        val params = WindowManager.LayoutParams()
        // Starting from a copy of the current attributes keeps every field not overridden below.
        params.copyFrom(getWindow()!!.getAttributes())
        params.width = activity.getResources().getDimension(R.dimen._250sdp).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // Plain assignment drops any copied flags and leaves only dimming enabled.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.4f
        getWindow()!!.setAttributes(params)
    }

    abstract fun rightButtonClick()

    abstract fun leftButtonClick()

    fun setMessage(message: String) {
        txt_pop10_message.text = message
    }

    /**
     * The number is treated as a string resource id, so an id with no matching string throws at
     * lookup.
     */
    fun setMessage(message: Int) {
        txt_pop10_message.text = context.getResources().getString(message)
    }

    /**
     * Writes into the layout's own title view, since the window title bar was removed.
     */
    fun setTitle(title: String) {
        txt_pop_title.text = title
    }
}
