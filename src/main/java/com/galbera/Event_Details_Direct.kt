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
import com.galbera.Models.User
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost

import org.json.JSONObject

class Event_Details_Direct : AppCompatActivity(), View.OnClickListener {
    lateinit var user: User
    lateinit var id: String
    /**
     * Stays null until a successful details response reaches setData, so code that needs it checks
     * for null first.
     */
    var post: Post? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.event_detail)

        // The button, the chat icon and the back arrow all go to onClick, which dispatches by view
        // ID.
        for (view in arrayOf<View>(
                findViewById<Button>(R.id.bn_ido),
                findViewById<AppCompatImageView>(R.id.chat),
                findViewById<ImageView>(R.id.iv_back))) {
            view.setOnClickListener(this)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true)
        }
        user = SessionManager(this).user
        // Must be set before getPostDetails, because the details URL and the iam_doing params both
        // use it; if the extra is missing, the !! throws here.
        id = intent.getStringExtra("post_data")!!
        getPostDetails()
    }

    // Lets the layout draw behind the status bar, or restores the default status bar handling.
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    fun setStatusBarTranslucent(makeTranslucent: Boolean) {
        if (makeTranslucent) {
            // Only FLAG_LAYOUT_NO_LIMITS is set, which lets the content extend under the status
            // bar; the else branch clears that flag and FLAG_TRANSLUCENT_STATUS.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }
    override fun onClick(view: View?) {
        when(view!!.id)
        {
            R.id.iv_back->onBackPressed()
            R.id.bn_ido->iamdoing()
            // Taps do nothing while the details are loading or after a failed load, because post
            // is still null then.
            R.id.chat->if(post!=null)goToChat(post!!.post_author)
        }
    }
    fun goToChat(post_author: String){
        // The intent is built and started from Home_Activity.activity rather than this activity,
        // and the !! throws if that reference is null.
        val intent = Intent(Home_Activity.activity, Chat_Activity::class.java)
        intent.putExtra("chat_id", post_author)
        intent.putExtra("userType", "user")
        Home_Activity.activity!!.startActivity(intent)

    }
    fun getPostDetails() {
        val progressDialog=CusDialogProg(this, R.layout.custom_progress_dialog_layout);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        object: VolleyGetPost(this,this,
                WebService.post_Details + id,true){
            override fun onVolleyResponse(response: String?) {
                Util.e("Details ",response)
                try {
                    val jsonObject=JSONObject(response)
                    // Any other status shows the server's "message". A missing key or malformed
                    // JSON goes to the catch and shows R.string.swr instead.
                    if(jsonObject.getString("status")=="success"){
                        setData(Gson().fromJson<Post>(jsonObject.getJSONObject("postDetail").toString(),
                                Post::class.java))
                    }else{
                        Toast.makeText(this@Event_Details_Direct,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (e:Exception){
                    toast(this@Event_Details_Direct,R.string.swr)
                }
                // Runs after both branches and after the catch, so the dialog also closes when
                // parsing fails.
                progressDialog.dismiss()
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("Error ",error.toString())
                progressDialog.dismiss()
            }

            override fun onNetError() {
                progressDialog.dismiss()
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // The token comes from the user field, which onCreate reads from the session
                // before this request runs.
                params.put("authToken",user.authToken)
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }

        }.execute()
    }

    fun setData(post: Post){
        this.post=post
        (findViewById<TextView>(R.id.venue)).text=post.address
        (findViewById<TextView>(R.id.date)).text= Util.convertDate(post.event_date)
        Util.setTimeinFormat(post.event_time, findViewById<TextView>(R.id.time))
        (findViewById<TextView>(R.id.budget)).text= if(post.budget_to.isBlank()) post.currency_symbol + post.budget_from else post.currency_symbol+ post.budget_from+"-"+post.currency_symbol+post.budget_to;
        (findViewById<TextView>(R.id.discription)).text=post.description
        (findViewById<TextView>(R.id.name)).text=post.fullName
        (findViewById<TextView>(R.id.contact)).text=post.contact_number
        (findViewById<TextView>(R.id.event_type)).text=post.event_name
        (findViewById<TextView>(R.id.guest)).text=post.guest_number
        (findViewById<TextView>(R.id.mail_id)).text=post.email
        if (post.is_doing()==1){
            findViewById<Button>(R.id.bn_ido).visibility=View.INVISIBLE
            findViewById<Button>(R.id.bn_ido).isEnabled=false
        }
        try {
            // Image URLs containing "user_placeholder.png" are not loaded, so the layout's own
            // image stays, and any exception from the load is ignored.
            if (!post.user_image.contains("user_placeholder.png")) {
                Picasso.with(this).load(post.user_image)
                    .into(findViewById<View>(R.id.image) as CircularImageView)
            }
        }catch (e:Exception){}
    }
    fun iamdoing(){
        val progressDialog=CusDialogProg(this, R.layout.custom_progress_dialog_layout);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        object : VolleyGetPost(this,this, WebService.iam_doing , false){

            override fun onVolleyResponse(response: String?) {
                // The dialog is dismissed first. A non-success status or an unparsable response
                // gets no message.
                progressDialog.dismiss()
                Util.e("Doing",response)
                try {
                    val jsonObject=JSONObject(response)
                    if(jsonObject.getString("status")=="success"){
                        Toast.makeText(this@Event_Details_Direct,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // On success, the server's message is shown and the screen closes.
                        onBackPressed()
                    }
                }catch (e:Exception){}
            }

            override fun onVolleyError(error: VolleyError?) {
                progressDialog.dismiss()
                Util.e("Doing error",error.toString())
            }

            override fun onNetError() {
                progressDialog.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                // The post ID goes in as a request parameter here, unlike the details request,
                // which puts it in the URL.
                params.put("post_id",id)
                return params
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // A new SessionManager reads the user's token again here instead of using the user
                // field.
                params.put("authToken", SessionManager(this@Event_Details_Direct).user.authToken)
                return params
            }

        }
                .execute()
    }

}
