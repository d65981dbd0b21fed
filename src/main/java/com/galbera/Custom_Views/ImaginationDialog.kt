/*
 * Abstract alert dialog showing a title and message with its done button hidden; the cross button
 * calls dialogCancelClick, which the subclass implements. The dialog does not dismiss itself on
 * that click, so the subclass decides what closing means.
 */
package com.galbera.Custom_Views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.galbera.R

abstract class ImaginationDialog(internal var context: Context, internal val title: String, internal val message: String) : Dialog(context, R.style.DialogThemes) {

    internal var pop_up_view: View
    internal var cross: ImageView
    internal var txt_pop10_message: TextView
    internal var txt_pop_title: TextView



    init {
        val inflater = LayoutInflater.from(context)
        pop_up_view = inflater.inflate(R.layout.pop_cus_alert, null)
        pop_up_view.findViewById<View>(R.id.done).visibility = View.GONE
        cross = pop_up_view.findViewById(R.id.cross)
        txt_pop10_message = pop_up_view.findViewById(R.id.txt_pop10_message)
        txt_pop_title = pop_up_view.findViewById(R.id.txt_pop_title)


        txt_pop_title.text = title
        txt_pop10_message.text = message

        // Must come before setContentView, since Android rejects feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)


        setContentView(pop_up_view)



        cross.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialogCancelClick()
            }
        })


        // Full width, content height and centred, with the screen behind dimmed by 0.4; assigning
        // flags drops every flag copied from the window.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(getWindow()!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.4f
        getWindow()!!.attributes = lp

    }

    /**
     * Neither overload is called from the constructor, so the window keeps its theme background
     * unless a caller invokes one.
     */
    fun setColor() {
        getWindow()!!.setBackgroundDrawableResource(R.color.transparent)
    }

    fun setColor(colorcode: Int) {
        getWindow()!!.setBackgroundDrawableResource(colorcode)
    }

    abstract fun dialogCancelClick()
}
