/*
 * Shows a one-column list of Post items fetched from the myevent_list endpoint, twenty per
 * request, with a back button and no swipe refresh. onViewCreated prepares the header and click
 * listeners, then calls getEvents with offset 0. That response creates the adapter and attaches
 * the scroll listener. Later pages come from setOnScroll adding 20 to offset and calling getEvents
 * again, which appends to the same adapter. The fields offset, getPagination and isLoading are
 * shared by the scroll listener and the request callbacks so that only one page is requested at a
 * time and requests stop after an empty page.
 */
package com.galbera.fragments.Vendor_Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.MyEvents_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.Models.Post
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.BackPresslistner

import org.json.JSONObject

class MyEvents_Fragment : Fragment(), BackPresslistner, View.OnClickListener {
    /**
     * Offset of the last page asked for by scrolling; it only grows, in steps of 20, so after two
     * scroll loads it is 40.
     */
    private  var offset: Int = 0
    /**
     * Cleared when a page after the first comes back empty; once false, the scroll listener never
     * requests again.
     */
    var getPagination = true
    /**
     * Set by the scroll listener before a request and cleared by every callback, whether success,
     * error or no network.
     */
    var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_list_title, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden until the first page turns out to be empty.
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.no_post).setText(R.string.notdoing)
        requireView().findViewById<TextView>(R.id.title).text=resources.getString(R.string.t_myevents)
        requireView().findViewById<AppCompatImageView>(R.id.right_icon).visibility=View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        // Swipe refresh is disabled, so new data only arrives through scroll paging.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false

        val clicks = arrayOf(
            requireView().findViewById<LinearLayout>(R.id.all_view),
            requireView().findViewById<AppCompatImageView>(R.id.iv_back)
        )
        for (click in clicks)
            click.setOnClickListener(this)

        getEvents()
    }

    override fun backPresses(): Boolean {

        if (activity is Home_Activity) {
            (activity as Home_Activity).enableNavigation()
        }

        return false
    }

    /**
     * Created only by the response for offset 0; the scroll listener and later pages read it, and
     * the listener is attached only after it is set.
     */
    lateinit var events_adapter: MyEvents_Adapter
     fun getEvents(count:Int=0) {
        // Non-cancelable, so the screen is blocked until one of the callbacks below dismisses it.
        var progressDialog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        // The count argument becomes the server offset with a fixed limit of 20, so count 40 asks
        // for items 40 to 59.
        object : VolleyGetPost(
            activity,
            activity,
            WebService.myevent_list + "?&offset="+count+"&limit=20",
            true) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Event list", response)
                val listType = object : TypeToken<List<Post>>() {}.type
                try {


                    // First page: installs the layout manager and a new adapter built from the
                    // postDetail array.
                    if(count==0){

                        requireView().findViewById<RecyclerView>(R.id.list_recycler).setLayoutManager(GridLayoutManager(context, 1))
                        events_adapter =  MyEvents_Adapter(context!!, Gson().fromJson(JSONObject(response).getJSONArray("postDetail").toString(), listType))
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = events_adapter

                        if(requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter!!.itemCount==0){
                            requireView().findViewById<TextView>(R.id.no_post).visibility=View.VISIBLE
                        }
                      // Attached here because its check reads events_adapter.list.
                      setOnScroll()
                    }

                    // Later pages (20, 40, ...) are appended to the existing adapter list instead
                    // of replacing it.
                    if (count >= 20) {
                        var temList = Gson().fromJson<List<Post>>(
                            JSONObject(response).getJSONArray("postDetail").toString(),
                            listType
                        )

                        // an empty page means there is nothing more to load
                        if (temList.size == 0) {
                            getPagination = false
                        }else{

                            events_adapter.list?.addAll(temList)
                            events_adapter.notifyDataSetChanged()

                            // Moves toward the new items; after the page at count 20 it scrolls to
                            // position 21.
                            requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count + 1)
                        }
                    }

                } catch (e: Exception) {
                    // Parse or view errors are only printed, so the dialog is still dismissed and
                    // isLoading cleared below.
                    e.printStackTrace()
                }
                progressDialog.dismiss()
                isLoading = false
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("Error", error.toString())
                error!!.printStackTrace()
                progressDialog.dismiss()
                isLoading = false
            }

            override fun onNetError() {
                progressDialog.dismiss()
                isLoading = false
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // Every request sends the stored session token in the authToken header.
                params.put("authToken", SessionManager(activity).user.authToken)
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }
        }.execute()
    }

    override fun onClick(v: View?) {
        // Only iv_back is handled; clicks on all_view match no branch.
        when (v!!.id) {
            R.id.iv_back -> {
                activity!!.onBackPressed()

            }

        }
    }
    fun setOnScroll() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler)
        val layoutManager =  recyclerView.layoutManager as GridLayoutManager
        recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Example: with a first page of 20 items, the last visible position 19 equals size -
            // 1, so offset becomes 20 and the next page loads. A first page with fewer than 20
            // items never reaches position 19, so no more pages are requested.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {


                // get the last visible recyclerview item position
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // check if last visible item position is currently in the last page item available
                if (lastVisibleItemPosition >= 19 && lastVisibleItemPosition == events_adapter.list!!.size - 1 && getPagination && !isLoading) {

                    // Set before the request so repeated scroll-state events cannot start a
                    // duplicate load of the same page.
                    isLoading = true
                    offset+=20

                    getEvents(offset)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false



    }
}
