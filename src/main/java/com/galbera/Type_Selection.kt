/*
 * Lets the person choose between user and vendor and passes the choice to Login_Activity. selected
 * holds the choice: 0 for none, 1 for vendor, 2 for user. Tapping an icon highlights it and then
 * triggers the continue button in code. One tap therefore goes straight to login with userType set
 * to "user" or "vendor".
 */
package com.galbera

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

class Type_Selection : AppCompatActivity(), View.OnClickListener {

     /**
      * 0 means nothing chosen yet. The toast in onClick shows only then, which in practice happens
      * when continue is tapped first.
      */
     var selected: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type)


        val vendor = findViewById<ImageButton>(R.id.iv_vendor)
        val customer = findViewById<ImageButton>(R.id.iv_user)
        val logo = findViewById<AppCompatImageView>(R.id.iv_type)
        val cont = findViewById<Button>(R.id.tv_continue)
        // The logo is registered too, but onClick has no branch for its id, so taps on it do
        // nothing.
        setClicks(vendor, customer, logo, cont)


    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_user -> {

                selected = 2
                setActive()
                findViewById<Button>(R.id.tv_continue).callOnClick()



            }
            R.id.iv_vendor -> {

                selected = 1
                setActive()
                findViewById<Button>(R.id.tv_continue).callOnClick()
            }
            R.id.tv_continue -> {
                if (selected == 0) {
                    Toast.makeText(this, R.string.type_first, Toast.LENGTH_LONG).show()
                } else {

                    val intent = Intent(this, Login_Activity::class.java)

                    // Any value other than 2 sends vendor; selected is 1 here because 0 was
                    // handled above.
                    intent.putExtra("userType", if (selected == 2) "user" else "vendor")
                    startActivity(intent)
                }
            }

        }
    }

    fun setClicks(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }

    }

    fun setActive() {
        // With selected at 0 neither branch runs, and the icons and labels are left as they are.
        if (selected == 2) {
            findViewById<ImageButton>(R.id.iv_user).setImageResource(R.drawable.ico_user_active)
            findViewById<ImageButton>(R.id.iv_vendor).setImageResource(R.drawable.ico_vendor)
            findViewById<TextView>(R.id.tv_vendor).setTextColor(resources.getColor(R.color.text_inactive))
            findViewById<TextView>(R.id.tv_user).setTextColor(resources.getColor(R.color.text_primary))

        }
        if (selected == 1) {
            findViewById<ImageButton>(R.id.iv_user).setImageResource(R.drawable.ico_user_type)
            findViewById<ImageButton>(R.id.iv_vendor).setImageResource(R.drawable.ico_vendor_active)
           findViewById<TextView>(R.id.tv_user).setTextColor(resources.getColor(R.color.text_inactive))
            findViewById<TextView>(R.id.tv_vendor).setTextColor(resources.getColor(R.color.text_primary))
        }
    }


}
