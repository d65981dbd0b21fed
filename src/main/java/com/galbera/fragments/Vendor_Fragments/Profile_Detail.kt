/*
 * Shows the signed-in vendor's profile: name, contact details, category, rating, price and images.
 * When the view is created it fills the name and images from the session user stored on the device
 * and registers click handling. Each resume first repaints every field from that stored user,
 * converted to JSON with Gson so it can go through updateAll. It then fetches fresh details over
 * the network and repaints again. The fetched userDetail text is kept in details, which the edit
 * button needs before it opens the edit screen.
 */
package com.galbera.fragments.Vendor_Fragments

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.android.volley.VolleyError
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Edit_Profile_Activity
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.BackPresslistner

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the click listener for every view registered in onViewCreated, and as the host's
 * back-press listener.
 */
class Profile_Detail : Fragment(), View.OnClickListener, BackPresslistner {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_vendor, null)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tint the filled stars of the rating bar on older platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val stars = view.findViewById<RatingBar>(R.id.rating)
            val starLayers = stars.progressDrawable as LayerDrawable
            // In a standard rating bar layer list, index 2 is the progress layer, the part drawn
            // for filled stars; on M and above this whole block is skipped.
            val drawable = starLayers.getDrawable(2)
            drawable.setColorFilter(context!!.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)
        }
        val user = SessionManager(activity).user
        view.findViewById<TextView>(R.id.name).text = user.fullName
        try {
            // A failed load is ignored; updateAll later loads cat_image into the same view.
            Picasso.with(context).load("http://media.example/uploads/category/600x600_rfxzLazU4IjCXkLHfAws3.png").fit().into(view.findViewById<AppCompatImageView>(R.id.category_image))
        } catch (e: Exception) {
        }

        try {
            val thumb = user.thumbImage
            // Paths containing user_placeholder.png are not loaded, so the layout's default image
            // stays.
            if (!thumb.contains("user_placeholder.png")) {
                Picasso.with(context).load(user.thumbImage).fit().into(view.findViewById<CircleImageView>(R.id.user_image))
            }
        } catch (E: Exception) {
        }
        val clickViews = arrayOf(view.findViewById<ImageView>(R.id.iv_back), view.findViewById<AppCompatImageView>(R.id.edit), view.findViewById<RelativeLayout>(R.id.all_view), view.findViewById<AppCompatImageView>(R.id.category_image),
                view.findViewById<TextView>(R.id.view_media), view.findViewById<TextView>(R.id.ratings))
        for (clickView in clickViews) {
            clickView.setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()


        // The stored user is painted first so the screen has data at once; the network reply then
        // overwrites it.
        val user = SessionManager(activity).user
        updateAll(JSONObject(Gson().toJson(user, User::class.java)))
        getUserDetials(user.id, user.authToken)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Taps do nothing until a fetch has stored details, and the raw JSON text is passed as
            // the post_user extra.
            R.id.edit -> if (details != null) {

                val intent = Intent(activity, Edit_Profile_Activity::class.java);
                intent.putExtra("post_user", details)
                activity!!.startActivity(intent)
            }
            R.id.view_media -> {
                // Goes through the static Home_Activity.activity reference, not this fragment's
                // own activity.
                Home_Activity.activity!!.addFragment(Media_List_Fragment(), 0)

            }
            R.id.ratings -> {
                Home_Activity.activity!!.addFragment(ReviewList_Fragment(), 0)

            }
            R.id.iv_back -> {
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Null until a getUserDetials response parses; afterwards it holds the userDetail object as
     * JSON text.
     */
    var details: String? = null
    /**
     * Shows a progress dialog the user cannot dismiss, then requests WebService.getUser with the
     * id appended and the token sent as the authToken header; the success, error and no-network
     * callbacks all close the dialog.
     */
    fun getUserDetials(id: String, authtoken: String) {
        val prog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        prog.setCancelable(false)
        prog.setCanceledOnTouchOutside(false)
        prog.show()
        val volleyGetPost = object : VolleyGetPost(activity, context, WebService.getUser + id, true) {
            override fun onVolleyResponse(response: String?) {
                Util.e("user details", response)
                try {
                    val json = JSONObject(response)
                    val userDetail = json.getJSONObject("userDetail")
                    // Set before updateAll, so the edit button has the payload even if updateAll
                    // stops on a missing key.
                    details = userDetail.toString()
                    updateAll(userDetail)
                } catch (e: Exception) {
                }
                // Outside the try, so the dialog closes whether or not parsing succeeds.
                prog.dismiss()
            }

            // No body parameters are added.
            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("user details", error.toString())
                prog.dismiss()
            }

            override fun onNetError() {
                prog.dismiss()
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                params.put("authToken", authtoken)
                return params
            }
        }
        volleyGetPost.execute()
    }

    override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            (activity as Home_Activity).enableNavigation()
        }
        // Returns false in every case; what false means is up to whoever calls BackPresslistner.
        return false
    }

    @Throws(JSONException::class)
    fun updateAll(obj: JSONObject) {
        view!!.findViewById<TextView>(R.id.category).text = obj.getString("category_name")
        view!!.findViewById<TextView>(R.id.mail_id).text = obj.getString("email")
        view!!.findViewById<TextView>(R.id.contact).text = obj.getString("contactNumber")
        if (obj.has("total_rating"))
            view!!.findViewById<TextView>(R.id.ratings).text = obj.getString("total_rating") + " Rating"
        // A blank or whitespace-only address shows NA.
        view!!.findViewById<TextView>(R.id.location).text = if (obj.getString("address").isBlank()) "NA" else obj.getString("address")
        if (obj.has("description"))
            if (obj.getString("description").isBlank())
                view!!.findViewById<TextView>(R.id.description).text = "NA"
            else
                view!!.findViewById<TextView>(R.id.description).text = obj.getString("description")
        try {
            Picasso.with(context).load(obj.getString("cat_image")).fit().into(view!!.findViewById<AppCompatImageView>(R.id.category_image))
        } catch (e: Exception) {
        }
        if (obj.has("rating"))
            // Parsed from the string, for example "4.5" gives 4.5 stars.
            view!!.findViewById<RatingBar>(R.id.rating).rating = obj.getString("rating").toFloat()
        if (!obj.getString("price").isBlank())
            // For example, currency_symbol "$" and price "20" show "$ 20"; a blank price leaves
            // the previous text in place.
            view!!.findViewById<TextView>(R.id.currency).text = obj.getString("currency_symbol") + " " + obj.getString("price")
        view!!.findViewById<TextView>(R.id.name).text = obj.getString("fullName")
        val thumb = obj.getString("thumbImage")
        try {
            if (!thumb.contains("user_placeholder.png")) {
                Picasso.with(context).load(thumb).fit().into(view!!.findViewById<CircleImageView>(R.id.user_image))
            }
        } catch (E: Exception) {
        }

    }

}
