/*
 * Shows a dialog where the signed-in user rates and reviews another user, then posts that review
 * to the server. The constructor inflates the review layout, tints the star layers, wires the
 * close and submit views to onClick, and sizes the window. A submit tap runs verify, and
 * submitReview runs only if verify passes. submitReview shows a blocking progress dialog while the
 * request runs, reads the rating and text at send time, and hands the saved review back through
 * the listener before closing.
 */
package com.galbera.Custom_Views

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Review_Detail
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.OnSubmitListner
import org.json.JSONObject

/**
 * user supplies the id sent as review_for, and submitclick receives the Review_Detail that the
 * server returns for the new review.
 */
class ReviewPop_up(internal val activity: Activity, internal val user: UserList, internal val submitclick: OnSubmitListner) : Dialog(activity, android.R.style.Theme_Translucent), View.OnClickListener {
    internal lateinit var pop_up_view: View
    internal lateinit var rating: RatingBar
    internal lateinit var cross: ImageView

    init {
        pop_up_view = LayoutInflater.from(activity).inflate(R.layout.pop_review, null)
        // The feature must be requested before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(pop_up_view)
        val lp = WindowManager.LayoutParams()
        rating = pop_up_view.findViewById(R.id.rating)
        cross = pop_up_view.findViewById(R.id.cross)
        cross.setOnClickListener(this)
        findViewById<TextView>(R.id.submit).setOnClickListener(this)
        (rating!!.progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(context.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)
        (rating!!.progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        (rating!!.progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)
        // Copying the current attributes first keeps the window's other settings. flags is then
        // overwritten outright, so only FLAG_DIM_BEHIND stays set, and a dimAmount of 0.4 darkens
        // the activity behind by 40 percent.
        lp.copyFrom(window!!.attributes)
        lp.width = activity.resources.getDimension(R.dimen._250sdp).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.4f
        // Starting at zero stars means verify rejects a submit until the user picks a rating.
        rating.setRating(0f)
        window!!.attributes = lp
    }

    override fun onClick(view: View?) {
        // Only the close icon and the submit button register this listener, so any other id falls
        // through the when with no effect.
        when (view!!.id) {
            R.id.cross -> {
                dismiss()
            }
            R.id.submit -> {
                if (verify())
                    submitReview()
            }
        }
    }

    fun submitReview() {
        // Back presses and outside touches cannot cancel the progress dialog, so it stays up until
        // one of the three callbacks below dismisses it.
        val prog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        prog.setCancelable(false)
        prog.setCanceledOnTouchOutside(false)
        prog.show()
        object : VolleyGetPost(activity, activity, WebService.add_Review,false) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Params",response)
                try {
                    val objres = JSONObject(response)
                    // Only an exact "success" status counts. Any other value shows the server's
                    // message and leaves this dialog open for another try.
                    if (objres.getString("status").equals("success")){
                        // Only the first element of reviewDetail is parsed. A missing or empty
                        // array throws into the catch, so neither the listener nor dismiss runs.
                        val res = objres.getJSONArray("reviewDetail").getJSONObject(0)
                        submitclick.onSubmit(Gson().fromJson(res.toString(),Review_Detail::class.java))
                        dismiss()
                    }else{
                        VolleyGetPost.toast(activity,objres.getString("message"))
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
                // This sits after the try/catch, so the progress dialog closes whether parsing
                // succeeded, failed or reported an error status.
                prog.dismiss()
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error", error.toString())
                prog.dismiss()
            }

            override fun onNetError() {
                prog.dismiss()
            }

            // Values are read when the request is built, not when the dialog opened. The rating is
            // truncated to a whole number, so 3.5 stars is sent as "3". The entries are added to
            // the passed map itself, which is then returned.
            override fun setParams(params: Map<String, String>): Map<String, String> {
                params as MutableMap<String, String>
                params.put("review_for",user.id.toString())
                params.put("rating",rating.rating.toInt().toString())
                findViewById<EditText>(R.id.review).let{
                    params.put("review_description", it.text!!.toString())
                }
                Util.e("Params",params.toString())
                return params
            }

            override fun setHeaders(params: Map<String, String>): Map<String,String> {
                params as MutableMap<String,String>
                // The stored session user's authToken is sent as the authToken header on the
                // request.
                SessionManager(activity).user.let {
                    params.put("authToken", it.authToken)
                }
                return params
            }

        }.execute()
    }

    /**
     * Checks run in order and stop at the first failure, showing exactly one toast. A zero rating
     * is caught first, then a review that is empty or contains only whitespace.
     */
    fun verify(): Boolean {
        if (rating.rating == 0f) {//empty
            Toast.makeText(activity, R.string.please_review, Toast.LENGTH_SHORT).show()
            return false
        }else if (findViewById<EditText>(R.id.review).text.isBlank()) {
            Toast.makeText(activity, R.string.please_feedback, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }
}
