/*
 * Abstract change-password dialog whose subclasses implement onDoneclick to receive the old and
 * new passwords. Clicks on the eye icon, the cross and the done button all go to onClick. Done
 * runs verify and only when every check passes hands over the trimmed values and then dismisses.
 */
package com.galbera.Custom_Views

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.galbera.R
import com.galbera.Utils.PatternCheck

abstract class CusPop_Change_pass(internal val context: Context?) : Dialog(context), View.OnClickListener {


    /**
     * Whether the new password is currently shown as plain text; flipped after each eye-icon
     * click.
     */
    var isshow = false


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pop_change_password)

        val views = arrayOf(findViewById<View>(R.id.showpass), findViewById<View>(R.id.cross), findViewById(R.id.done))


        for (view in views) {
            view.setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.showpass -> {

                // Only the new-password field is toggled; the old-password field keeps its layout
                // input type.
                findViewById<EditText>(R.id.new_password).inputType = if (!isshow) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<AppCompatImageView>(R.id.showpass).setImageResource(if (!isshow) R.drawable.open_eye else R.drawable.close_eye)
                isshow = !isshow
            }
            R.id.done -> {

                if (verify()){

                   // Values are trimmed here, while the pattern checks in verify ran on the
                   // untrimmed text.
                   onDoneclick(findViewById<EditText>(R.id.oldpass).text.trim().toString(), findViewById<EditText>(R.id.new_password).text.trim().toString());
                    dismiss()
                }

            }
            R.id.cross -> {

                dismiss()
            }
        }
    }

    abstract fun onDoneclick(oldpass: String, newpass: String)

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: old blank,
     * old pattern, new blank, new pattern, then old equal to new.
     */
    fun verify(): Boolean {

        val instance = PatternCheck.getInstance()

        if (findViewById<EditText>(R.id.oldpass).text.toString().isBlank()) {
            Toast.makeText(context, R.string.pass_blank_o, Toast.LENGTH_SHORT).show()
            return false
        }else if (!instance.check(PatternCheck.PASSWORD,findViewById<EditText>(R.id.oldpass).text.toString())){
            Toast.makeText(context, R.string.pass_invalid, Toast.LENGTH_SHORT).show()
            return false
        }

        if (findViewById<EditText>(R.id.new_password).text.toString().isBlank()) {
            Toast.makeText(context, R.string.pass_blank_n, Toast.LENGTH_SHORT).show()
            return false
        }else if (!instance.check(PatternCheck.PASSWORD,findViewById<EditText>(R.id.new_password).text.toString())){
            Toast.makeText(context, R.string.pass_invalid_n, Toast.LENGTH_SHORT).show()
            return false
        }

        // Compared after trimming, so "abc" and " abc " count as the same password.
        if (findViewById<EditText>(R.id.oldpass).text.trim().toString() == findViewById<EditText>(R.id.new_password).text.trim().toString()){
            Toast.makeText(context, R.string.pass_not_same, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

}
