/*
 * Asks for an email address, checks it against PatternCheck.EMAIL, and posts it to
 * WebService.reset_pass. Clicks from the submit button and back icon both go through onClick. A
 * valid address opens a progress dialog the user cannot dismiss and starts the request; an invalid
 * one only shows a toast. The server's message is shown for any parsable reply, and the screen
 * closes only when status equals "success".
 */
package com.galbera

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.android.volley.VolleyError
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.Helper.WebService
import org.json.JSONObject

class Forget_pass_Activity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgetpass)
        setClicks(findViewById<Button>(R.id.bn_submit), findViewById<AppCompatImageView>(R.id.iv_back))
    }

    override fun onClick(view: View?) {
        when (view!!.getId()) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.bn_submit -> {
                // An invalid address shows the email_invalid toast and makes no network call.
                if (PatternCheck.getInstance().check(PatternCheck.EMAIL, findViewById<EditText>(R.id.email).getText().toString())) {
                    resetPass()
                } else Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Takes any number of views and registers this activity as the click listener for each.
     */
    fun setClicks(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    fun resetPass() {
        var progressDialog: CusDialogProg = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        object : VolleyGetPost(this, this, WebService.reset_pass, false) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Forgetpass", response)

                // A reply that is not JSON or lacks "message" or "status" falls into the catch and
                // shows the generic swr toast; the dialog is dismissed after either branch.
                try {
                    var resObj = JSONObject(response)
                    Toast.makeText(this@Forget_pass_Activity, resObj.getString("message"), Toast.LENGTH_SHORT).show()
                    if (resObj.getString("status") == "success") {
                        this@Forget_pass_Activity.onBackPressed()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@Forget_pass_Activity, R.string.swr, Toast.LENGTH_SHORT).show()
                }
                progressDialog.dismiss()
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("Error", error.toString())
                progressDialog.dismiss()

            }

            override fun onNetError() {
                progressDialog.dismiss()

            }

            override fun setParams(params: MutableMap<String, String?>): MutableMap<String, String?> {
                // The email is read again from the field when the request builds its params, not
                // taken from the value checked in onClick.
                params.put("email", findViewById<EditText>(R.id.email).getText().toString())
                return params
            }

            // No headers are added, so this request carries no auth token.
            override fun setHeaders(params: MutableMap<String, String?>): MutableMap<String, String?> {
                return params
            }

        }.execute()
    }

}
