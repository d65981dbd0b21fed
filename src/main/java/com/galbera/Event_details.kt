package com.galbera

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.android.volley.VolleyError
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Post
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fragments.Vendor_Fragments.Events_List
import org.json.JSONObject

class Event_details : AppCompatActivity(), View.OnClickListener {
    lateinit var post: Post
    /**
     * Becomes true only after a successful iam_doing response, and is read once in onDestroy.
     */
    var cancallApi = false
    /**
     * When true, bn_ido is hidden and disabled, so the event can only be viewed.
     */
    var isshowonly = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.event_detail)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true)
        }
        try {
            // Gson maps the JSON string onto Post; both extras are read inside one try, and any
            // exception is ignored.
            post = Gson().fromJson(intent.getStringExtra("post_data"), Post::class.java)
            isshowonly = intent.getBooleanExtra("show_only", false)

        } catch (e: Exception) {

        }
        // On devices with on-screen navigation keys the navigation_viewr view is revealed.
        if (Util.hasSoftKeys((this@Event_details.getWindowManager()), this)) {
            val lly: View = findViewById(R.id.navigation_viewr)
            lly.setVisibility(View.VISIBLE)
        }


    }

    /**
     * Runs after onCreate, so post is already assigned when the views are filled here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        for (view in arrayOf<View>(findViewById<ImageView>(R.id.iv_back), findViewById<AppCompatImageView>(R.id.chat), findViewById<Button>(R.id.bn_ido))) {
            view.setOnClickListener(this)
        }
        findViewById<TextView>(R.id.venue).setText(post.address)
        findViewById<TextView>(R.id.date).setText(Util.convertDate(post.event_date))
        Util.setTimeinFormat(post.event_time, findViewById<TextView>(R.id.time))
        // With currency_symbol "$" and budget_from "100", a blank budget_to gives "$100", and
        // budget_to "200" gives "$100-$200".
        findViewById<TextView>(R.id.budget).setText(if (post.budget_to.isBlank()) "${post.currency_symbol}${post.budget_from}" else{"${post.currency_symbol}${post.budget_from}-${post.currency_symbol}${post.budget_to}"})
        findViewById<TextView>(R.id.discription).setText(post.description)
        findViewById<TextView>(R.id.name).setText(post.fullName)
        findViewById<TextView>(R.id.contact).setText(post.contact_number)
        findViewById<TextView>(R.id.event_type).setText(post.event_name)
        findViewById<TextView>(R.id.guest).setText(post.guest_number)
        findViewById<TextView>(R.id.mail_id).setText(post.email)
        if (isshowonly) {
            findViewById<Button>(R.id.bn_ido).setVisibility(View.INVISIBLE)
            findViewById<Button>(R.id.bn_ido).setEnabled(false)
        }
        try {
            // The image is loaded only when the URL does not contain "user_placeholder.png", so
            // otherwise the layout's own image stays; load errors are ignored.
            if (!post.user_image.contains("user_placeholder.png")) Picasso.with(this).load(post.user_image).into(findViewById<CircularImageView>(R.id.image))
        } catch (e: Exception) {

        }
    }

    override fun onClick(view: View?) {
        // Only the three views registered in onPostCreate reach here, so view is not null.
        when (view!!.getId()) {

            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.bn_ido -> {
                iamdoing()
            }
            R.id.chat -> {
                goToChat(post.post_author)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Home_Activity.activity must be non-null when the flag is set, or the !! throws here.
        if (cancallApi)
            Home_Activity.activity!!.replaceFragmentLoss(Events_List())
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    fun setStatusBarTranslucent(makeTranslucent: Boolean) {
        if (makeTranslucent) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed by the user, then sends post.id as
     * "post_id" with the stored authToken header; the response, error and no-network callbacks
     * each dismiss the dialog.
     */
    fun iamdoing() {
        var progressDialog: CusDialogProg = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        object : VolleyGetPost(this, this, WebService.iam_doing, false) {
            override fun onVolleyResponse(response: String?) {
                progressDialog.dismiss()
                Util.e("Doing", response)
                try {
                    val obj = JSONObject(response)
                    // A non-success status, or a response that fails to parse, leaves the screen
                    // open with no message.
                    if (obj.getString("status") == "success") {
                        Toast.makeText(this@Event_details, obj.getString("message"), Toast.LENGTH_SHORT).show()
                        // onBackPressed only starts finishing the activity; onDestroy runs later,
                        // so cancallApi set on the next line is already true when it is read.
                        this@Event_details.onBackPressed()
                        cancallApi = true
                    }
                } catch (e: java.lang.Exception) {

                }
            }

            override fun onVolleyError(error: VolleyError?) {
                progressDialog.dismiss()
                Util.e("Doing error", error.toString())
            }

            override fun onNetError() {
                progressDialog.dismiss()
            }

            override fun setParams(params: MutableMap<String, String?>): MutableMap<String, String?> {
                params.put("post_id", post.id)
                return params
            }

            override fun setHeaders(params: MutableMap<String, String?>): MutableMap<String, String?> {
                val authToken: String = SessionManager(this@Event_details).getUser().authToken
                params.put("authToken", authToken)
                return params
            }
        }.execute()
    }

    /**
     * The chat is started from Home_Activity's stored instance, not from this activity, with the
     * author id as "chat_id" and userType "user".
     */
    fun goToChat(post_author: String) {
        val intent = Intent(Home_Activity.activity, Chat_Activity::class.java)
        intent.putExtra("chat_id", post_author)
        intent.putExtra("userType", "user")
        Home_Activity.activity!!.startActivity(intent)
    }


}
