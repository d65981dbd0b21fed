/*
 * Fetches the vendors of the chosen category from the backend and pages them into a grid. setData
 * must supply the category first, because onViewCreated reads it for the title and asks for the
 * first page. getVendors turns an offset into one request. For offset 0 it rebuilds the adapter
 * and installs the scroll listener. For any other offset it appends the rows, or clears
 * getPagination when the page comes back empty. The fields offset, getPagination and adapter are
 * shared between the scroll listener, the refresh listener and the response handler.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Vendor_Search_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.Category_Vendor
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fab.FloatingActionMenu
import com.galbera.interfaces.BackPresslistner
import com.galbera.interfaces.Type_Token
import org.json.JSONObject

/**
 * Lists the vendors of one category in a two-column grid, loaded in pages of 20 as the list is
 * scrolled.
 */
class Search_Fragment : Fragment(), BackPresslistner, View.OnClickListener {
    /**
     * Read by the scroll listener before it asks for another page. Only an empty later page sets
     * it to false, and only a pull to refresh sets it back to true.
     */
    var getPagination: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_search, null)
    }

    /**
     * Used both for the title and for the id in every request URL, so setData has to run before
     * onViewCreated or the read throws.
     */
    lateinit var category: Category_Vendor

    /**
     * Must be called before the view is created, because onViewCreated reads the category right
     * away.
     */
    fun setData(category: Category_Vendor): Search_Fragment {
        this.category = category
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays hidden until the first page answers; the count == 0 branch then decides whether it
        // shows.
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        // Both views share onClick, which only has a branch for iv_back.
        val views = arrayOf<View>(requireView().findViewById<LinearLayout>(R.id.all_view), requireView().findViewById<ImageView>(R.id.iv_back))
        views.forEach {
            it.setOnClickListener(this)
        }
        requireView().findViewById<TextView>(R.id.title).text = category.name
        // First page, with the blocking progress dialog; the offset field is still 0 here.
        getVendors(true, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The list stays disabled until a first-page response re-enables it in the count == 0
            // branch.
            requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = false
            // Back to the first page, which rebuilds the adapter and allows paging again.
            offset = 0
            getPagination = true
            // Uses the defaults, so count is 0 and no progress dialog is shown; the swipe spinner
            // is the only indicator, and the adapter is rebuilt from scratch.
            getVendors()
        }
    }

    /**
     * Assigned only when a first page parses. The append branch and the scroll listener both read
     * it afterwards.
     */
    lateinit var adapter: Vendor_Search_Adapter

    override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            // Shows the floating menu and navigation that Vedors_Cat_Adapter hid.
            val fabMenu: FloatingActionMenu = Home_Activity.activity!!.findViewById(R.id.menu_fab)
            fabMenu.visibility = View.VISIBLE
            (activity as Home_Activity).enableNavigation()
        }
        // Returns false on every path.
        return false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> activity!!.onBackPressed()
        }
    }

    /**
     * count is the offset of the page: 0 builds a new adapter, a later page is appended.
     */
    fun getVendors(showProgress: Boolean = false, count: Int = 0) {
        // Built on every call, even when it is not shown, so that every callback can dismiss it
        // without checking showProgress.
        val dialog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        if (showProgress)
            dialog.show()

        // For example, count 40 appends "&offset=40&limit=20" to the endpoint plus category id.
        object : VolleyGetPost(activity, context, WebService.getVenodrs + category.id + "&offset=$count&limit=20", true) {
            override fun onVolleyResponse(response: String?) {
                Util.e("vendor List", response)
                try {
                    val obj = JSONObject(response)
                    // If "userList" is missing or not an array, this throws into the catch below.
                    // The list is left as it was, but the spinner and dialog are still cleared
                    // after the catch.
                    val users = Gson().fromJson<ArrayList<UserList>>(obj.getJSONArray("userList").toString(), Type_Token.users_list)
                    if (count == 0) {
                        requireView().findViewById<TextView>(R.id.no_post).visibility = if (users.size == 0) View.VISIBLE else View.GONE
                        // setOnScroll casts the layout manager to GridLayoutManager, so it runs
                        // only after this assignment.
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = GridLayoutManager(context, 2)
                        // A fresh adapter drops every page appended before, which is how a refresh
                        // starts the list over.
                        adapter = Vendor_Search_Adapter(context!!, users)
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                        // setOnScrollListener keeps a single listener, so each first-page load
                        // replaces the previous one rather than stacking another.
                        setOnScroll()
                    } else if (users.size == 0) {
                        // An empty page ends paging until a refresh.
                        getPagination = false
                    } else {
                        // The scroll check compares against this list's size, so appended rows
                        // move the trigger point to the new end.
                        adapter.list.addAll(users)
                        adapter.notifyDataSetChanged()
                        // For example, with count 20 this scrolls to position 21, the second row
                        // of the page just added.
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count + 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after success and after a caught parse failure alike.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                dialog.dismiss()
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("vendor List", error.toString())
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                dialog.dismiss()
            }

            override fun onNetError() {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                dialog.dismiss()
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // Every request carries the stored session user's token as the authToken header.
                params["authToken"] = SessionManager(context).user.authToken
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                // No body parameters; offset, limit and category travel in the URL.
                return params
            }
        }.execute()
    }

    /**
     * Advanced only by the scroll listener and reset by refresh; the first load passes a literal 0
     * instead of this field.
     */
    private var offset = 0

    fun setOnScroll() {
        // The cast only holds because the first-page branch sets a GridLayoutManager before
        // calling this.
        val mLayoutManager = requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager as GridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.list_recycler).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Checked on scroll state changes (drag, settle, idle), not on every scrolled
                // pixel.
                val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                // Load the next page once the last item of a full page is visible
                if (lastVisibleItem >= 19 && lastVisibleItem == adapter.list.size - 1 && getPagination) {
                    offset += 20
                    getVendors(true, offset)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }
}
