/*
 * Shows a message's image full-width in a zoomable PhotoView inside a dimmed, centred dialog that
 * the cross button closes. When ismyside is true the surrounding shadow view takes the
 * chat_box_mine colour.
 */
package com.galbera.Custom_Views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.github.chrisbanes.photoview.PhotoView
import com.loopeer.shadow.ShadowView
import com.galbera.Models.Message_New
import com.galbera.R
import com.galbera.Utils.Htps_loader

class CusDialog_zoom_view(internal var context: Context, internal val message: Message_New, internal val ismyside: Boolean) : Dialog(context, R.style.DialogThemes) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pop_up_view = LayoutInflater.from(context).inflate(R.layout.pop_up_zoomview, null)
        setContentView(pop_up_view)

        val image_view = pop_up_view.findViewById<PhotoView>(R.id.image_view)
        val cross = pop_up_view.findViewById<View>(R.id.cross)

        if (ismyside) {
            val shadowView = pop_up_view.findViewById<ShadowView>(R.id.shadow_view)
            shadowView.setBackgroundClr(context.resources.getColor(R.color.chat_box_mine))
        }


        val ImageURL = message.imageURL


        // Makes the window background transparent so only the inflated layout shows.
        setColor()

        Htps_loader.get().load(ImageURL).into(image_view);




        val lp = WindowManager.LayoutParams()
        lp.copyFrom(getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        // Plain assignment replaces every flag copied from the window attributes, leaving only
        // FLAG_DIM_BEHIND; dimAmount 0.5 darkens the screen behind by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f
        getWindow()!!.setAttributes(lp);


        cross.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }

        })





    }


    fun setColor() {
        getWindow()!!.setBackgroundDrawableResource(R.color.transparent)
    }

    /**
     * Overload for a caller-chosen colour resource; the no-argument version always uses
     * transparent.
     */
    fun setColor(colorcode: Int) {
        getWindow()!!.setBackgroundDrawableResource(colorcode)
    }

}
