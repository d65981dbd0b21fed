/*
 * Shows vendor posts in a one-column list that loads twenty posts at a time from the posts web
 * service and grows as the user scrolls to the end. onViewCreated asks for the first page. A
 * response for offset zero builds a new adapter and then attaches the scroll listener, while
 * responses for later offsets append to that adapter. The offset, getPagination and isLoading
 * fields are shared by the scroll listener, the swipe refresh and the response callbacks:
 * isLoading blocks a second page request until a callback clears it, and an empty page clears
 * getPagination so no more pages are asked for.
 */
package com.galbera.fragments.Vendor_Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.Events_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.Post
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.BackPresslistner
import org.json.JSONObject

class Events_List : Fragment(), BackPresslistner, View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root view's layout params are not taken from a
        // container.
        return inflater.inflate(R.layout.frag_posts, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.no_post).visibility = View.GONE
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.one, R.color.two, R.color.three)


        // The first page shows the blocking progress dialog; a pull-to-refresh reloads page zero
        // without it and relies on the refresh spinner instead.
        getList(0)
        // The list is disabled while refreshing; every response and error callback enables it
        // again.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { view.findViewById<RecyclerView>(R.id.list_recycler).isEnabled = false
            offset = 0
            // A refresh starts paging again, even after an empty page had stopped it
            getPagination = true
            getList(0, false) }

        view.findViewById<View>(R.id.my_iv_back).setOnClickListener(this)
    }

    lateinit var events_adapter: Events_Adapter
    /**
     * Re-enables Home_Activity's navigation when it is the host, and always returns false.
     */
    override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            val homeActivity = activity as Home_Activity?
            homeActivity!!.enableNavigation()
        }
        return false
    }


    override fun onClick(v: View?) {
        if (v!!.id == R.id.my_iv_back) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Offset of the last page requested by scrolling; it grows in steps of 20, so pages are
     * requested at 0, 20, 40 and so on.
     */
    private var offset = 0
    /**
     * Cleared when a later page comes back empty; only a refresh sets it again.
     */
    var getPagination = true
    /**
     * Set by the scroll listener before a page request and cleared by each callback, so repeated
     * scroll events don't request the same page twice.
     */
    var isLoading = false
    @Synchronized
    fun getList(count:Int,shouldshowLoad:Boolean=true) {

        val dialog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        if (shouldshowLoad) {
            dialog.show()
        }
        // The page size of 20 here matches the 20 the scroll listener uses for its offset step and
        // its first-page threshold.
        object : VolleyGetPost(activity, context, WebService.getPosts + "?type=vendor&&offset=$count&&limit=20", true) {

            override fun onVolleyResponse(response: String?) {
                Util.e("Response", response)

                dialog.dismiss()
                isLoading = false
                view?.findViewById<RecyclerView>(R.id.list_recycler)?.isEnabled = true
                val listType = object : TypeToken<List<Post>>() {}.type
                // Any JSON error, or a fragment without a view when the response arrives, is
                // caught here. The list is left as it was; a fragment still shown stops the
                // refresh spinner and tells the user.
                try {
                    // A first page builds a new adapter, so a refresh drops everything appended
                    // before it.
                    if (count == 0) {
                        view!!.findViewById<RecyclerView>(R.id.list_recycler).layoutManager = GridLayoutManager(context, 1)

                        events_adapter = Events_Adapter(context!!, Gson().fromJson<List<Post>>(JSONObject(response).getJSONArray("postDetail").toString(), listType))
                        view!!.findViewById<RecyclerView>(R.id.list_recycler).adapter = events_adapter

                        updateNoRecordUI()
                        // The scroll listener is attached only after the adapter exists, since it
                        // reads events_adapter.list.
                        setOnScroll()
                    }
                    // For example, count 20 with 20 posts in the reply grows the list to 40 items
                    // and scrolls toward position 21.
                    if (count >= 10) {

                        val posts = Gson().fromJson<List<Post>>(JSONObject(response).getJSONArray("postDetail").toString(), listType)
                        // An empty page ends paging until the next refresh; the no_post label then
                        // depends only on what is already in the list.
                        if (posts.isEmpty()) {
                            getPagination = false
                            updateNoRecordUI()
                            return
                        }

                        events_adapter.list.addAll(posts)
                        events_adapter.notifyDataSetChanged()
                        view!!.findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count + 1)
                        updateNoRecordUI()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (view == null) return
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    toast(R.string.swr)
                }
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error",error.toString())
                dialog.dismiss()
                isLoading = false
                view?.findViewById<RecyclerView>(R.id.list_recycler)?.isEnabled = true
                val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                swipeRefresh?.isRefreshing = false
            }

            override fun onNetError() {
                dialog.dismiss()
                isLoading = false
                view?.findViewById<RecyclerView>(R.id.list_recycler)?.isEnabled = true
                val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                swipeRefresh?.isRefreshing = false
            }

            /**
             * Sends the given params unchanged after logging them.
             */
            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                Util.e("params", params.toString())
                return params
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // Every request carries the stored user's authToken as a header.
                val authToken = SessionManager(activity).user.authToken
                params["authToken"] = authToken
                return params
            }
        }.execute()

    }

    /**
     * Shows the no_post label only when the adapter holds no items; it runs after each page is
     * applied.
     */
    fun updateNoRecordUI() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter
        if (adapter!!.itemCount == 0) {
            view?.findViewById<View>(R.id.no_post)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.no_post)?.visibility = View.GONE
        }
    }


    fun toast(s: String? = null) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * A call like toast(R.string.swr) resolves to this Int overload, not the String one.
     */
    fun toast(resId: Int = R.string.swr) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Also stops the refresh spinner, which is how a successful refresh of page zero ends it.
     */
    fun setOnScroll() {
        var layout: GridLayoutManager = view?.findViewById<RecyclerView>(R.id.list_recycler)?.layoutManager as GridLayoutManager
        view?.findViewById<RecyclerView>(R.id.list_recycler)?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Uses the layout manager captured when the listener was attached, and each
                // first-page response sets a new one.
                val lastVisibleItemPosition = layout?.findLastVisibleItemPosition()

                // Load the next page once the last loaded item is visible
                if (lastVisibleItemPosition!! >= 19 && lastVisibleItemPosition == events_adapter.list.size - 1 && getPagination && !isLoading) {
                    isLoading = true
                    offset += 20
                    getList(offset)
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefresh?.isRefreshing = false
    }
}
