/*
 * Shows a vendor's reviews in a list that is fetched from the server 20 at a time, with
 * pull-to-refresh and a confirmed delete. onViewCreated sets up the screen and calls getReview
 * with offset 0. That response builds a new adapter and attaches the scroll listener, which then
 * calls getReview with growing offsets so each later page is appended. getPagination and offset
 * are shared between the scroll listener and the request callbacks: the flag holds back
 * scroll-triggered requests while one is pending, and a failed page rolls offset back. deleteAlert
 * confirms first, then deleteReview posts the id and removes the row on success.
 */
package com.galbera.fragments.Vendor_Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Review_Adapter_vendor
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.CustomAlertDialog
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.Review_Detail
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.BackPresslistner
import com.galbera.interfaces.Type_Token

import kotlinx.android.synthetic.main.frag_list_title.*
import kotlinx.android.synthetic.main.frag_list_title.view.*

import org.json.JSONObject

class ReviewList_Fragment : Fragment(), View.OnClickListener , BackPresslistner {
    /**
     * Only the back arrow is handled, and it goes through the activity's normal back handling.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.iv_back -> activity!!.onBackPressed()
        }
    }

    lateinit var adapter: Review_Adapter_vendor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.frag_list_title, null)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state text stays hidden until the first response decides whether it is needed.
        view.right_icon.visibility = View.GONE
        view.no_post.visibility=View.GONE
        view.title.setText(R.string.t_review)
        try {
            // If the list's layout params are not MarginLayoutParams, the cast throws, the
            // exception is swallowed and the default margins remain.
            val params = view.list_recycler.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, resources.getDimension(R.dimen._5sdp).toInt(), 0, 0)
        } catch (e: Exception) {
        }
        arrayOf(view.iv_back).forEach {
            it.setOnClickListener(this)
        }
        getReview()
        view.swipe_refresh.setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        // The swipe spinner is cleared at once because the progress dialog shows progress instead;
        // offset goes back to 0 so that the next scroll page starts again at 20.
        view.swipe_refresh.setOnRefreshListener {
            swipe_refresh?.isRefreshing = false
            offset=0
            getReview()
        }
    }

var isBackHome =false

    /**
     * Returns this, so the flag can be set in the same expression that creates the fragment.
     */
    fun setData(backHome: Boolean): ReviewList_Fragment {
        isBackHome = backHome
        return this
    }

    /**
     * Always returns false; when isBackHome is set, it first re-enables navigation on the hosting
     * Home_Activity.
     */
    override fun backPresses(): Boolean {
        if (isBackHome)
            (activity as Home_Activity).enableNavigation()
        return false
    }

    /**
     * False while a page request is pending; a later page that comes back empty also leaves it
     * false, which stops paging until the next refresh.
     */
    var getPagination = true
    /**
     * value is the server offset: 0 replaces the whole list, and any larger value appends a page.
     */
    fun getReview(value : Int =0) {
        getPagination = false
        val progressBar = CusDialogProg.getInstance(context)
        progressBar.setCancelable(false);progressBar.setCanceledOnTouchOutside(false)
        try {
            progressBar.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The user id, offset and a limit of 20 are appended to Review_List; for example, offset
        // 40 asks for the 41st to 60th reviews.
        object : VolleyGetPost(activity, context, WebService.Review_List + "${SessionManager(context).user.id}&offset=$value&limit=20", true) {
            override fun onVolleyResponse(response: String?) {
                Util.e("review",response)
                getPagination = true
                try {
                    val reviewList =JSONObject(response).getJSONArray("reviewList")
                    // Each first-page load creates a new layout manager and adapter, so a refresh
                    // drops any appended pages; setOnScroll is then re-attached to the new
                    // manager.
                    if (value==0) {
                        val data: ArrayList<Review_Detail> = Gson().fromJson(reviewList.toString(), Type_Token.review_list)
                        list_recycler.layoutManager = GridLayoutManager(this@ReviewList_Fragment.context, 1)
                        adapter = Review_Adapter_vendor(data, this@ReviewList_Fragment.context!!,this@ReviewList_Fragment)
                        list_recycler.adapter = adapter
                        setOnScroll()
                        if (adapter.list.size == 0) {
                            no_post.visibility = View.VISIBLE
                            no_post.text = "No review available"
                        } else no_post.visibility = View.GONE
                    }

                    if (value>0) {
                        val data: ArrayList<Review_Detail> = Gson().fromJson(reviewList.toString(), Type_Token.review_list);
                        // An empty later page means the end of the list, so paging stays off, the
                        // dialog closes and the method returns early.
                        if (data.size==0) {
                            getPagination = false;progressBar.dismisser();return
                        }
                        adapter.list.addAll(data);
                        adapter.notifyDataSetChanged()
                        // For example, offset 20 scrolls to position 21, the second row of the new
                        // page.
                        list_recycler.smoothScrollToPosition(value + 1)
                    }
                } catch (e: Exception) {}
                // Reached even after a parse or view exception, because that exception is caught
                // just above.
                progressBar.dismisser()
            }

            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismisser()
                getPagination=true
                // A failed next page is asked for again on the next scroll
                if (value > 0) offset -= 20
            }

            override fun onNetError() {
                progressBar.dismisser()
                getPagination=true
                if (value > 0) offset -= 20
            }

            /**
             * The auth token is read from the session on every request.
             */
            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                params["authToken"] = SessionManager(this@ReviewList_Fragment.context).user.authToken
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }
        }.execute()
    }
    private var offset = 0
    fun setOnScroll() {
        val layoutManager = list_recycler.layoutManager as GridLayoutManager
        swipe_refresh?.isRefreshing = false
        // setOnScrollListener holds a single listener, so each first-page load replaces the
        // previous one instead of stacking another.
        list_recycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Request the next page of 20 once the last loaded item is reached
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // A next page is only requested once at least 20 rows exist; with 12 reviews, the
                // last index is 11 and paging never starts.
                if (lastVisibleItem >= 19) {
                    if (lastVisibleItem == adapter.list.size - 1) {
                        if (getPagination) {
                            // offset is advanced before the request is sent; the error callbacks
                            // subtract 20 again.
                            offset += 20
                            getReview(offset)
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * The left button confirms and passes the review id and adapter position on to deleteReview;
     * the right button only closes the dialog.
     */
    fun deleteAlert(position: Int, id: String) {
        object : CustomAlertDialog(activity!!) {
            override fun leftButtonClick() {
                dismiss()
                deleteReview(id,position)
            }

            override fun rightButtonClick() {
                dismiss()
            }
        }.apply {
            setMessage(R.string.delete_review_a)
        }.show()
    }

    fun deleteReview(id : String ,position: Int){
        val progressBar = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()
        object : VolleyGetPost(activity,context,WebService.delete_review,false){
            override fun onVolleyResponse(response: String?) {
                progressBar.dismiss()
                Util.e("Delete album", response)
                try
                {
                    // Only a "success" status removes the row, using the position captured when
                    // the alert opened, and shows the server's message; any other status or a
                    // parse error shows the generic error string.
                    if(JSONObject(response).getString("status") =="success" ) {
                        (list_recycler.adapter as Review_Adapter_vendor).apply {
                            list.removeAt(position)
                            notifyDataSetChanged()
                        }
                       
                        Toast.makeText(this@ReviewList_Fragment.context, JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show()
                    }
                    else
                        Toast.makeText(this@ReviewList_Fragment.context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
                catch (e: Exception) {
                    Toast.makeText(this@ReviewList_Fragment.context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }

            // A failed delete only closes the dialog and leaves the list unchanged.
            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismiss()
            }

            override fun onNetError() {
                progressBar.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                // The review is identified to the server solely by this review_id parameter.
                params["review_id"] = id
                return params
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                params["authToken"] = SessionManager(this@ReviewList_Fragment.activity).user.authToken
                return params
            }

        }.execute()
    }

}
