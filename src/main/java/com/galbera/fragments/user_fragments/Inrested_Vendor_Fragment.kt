/*
 * Shows the users who registered interest in one post as a two-column grid, loaded from the server
 * in pages of 20. setData supplies the post id, onViewCreated fetches the first page, and
 * getVendors either builds a new adapter (offset 0) or appends to the existing one. setOnScroll
 * requests the next page, while swipe-to-refresh resets the offset and reloads from the start. The
 * shared fields getPagination, isLoading and offset gate paging so only one page request is in
 * flight at a time.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Intrested_Vendor_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fab.FloatingActionMenu
import com.galbera.interfaces.BackPresslistner
import com.galbera.interfaces.Type_Token
import org.json.JSONObject

class Inrested_Vendor_Fragment : Fragment(), BackPresslistner , View.OnClickListener{
    /**
     * Set false once a later page comes back empty. While false, scrolling requests no more pages.
     */
    var getPagination: Boolean=true
    /**
     * Set by the scroll listener before a page request and cleared in every callback. This stops a
     * second scroll event from firing a duplicate request.
     */
    var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.frag_inrested_vendor,null)
    }

    lateinit var postId:String
    /**
     * Must be called before the view is created, because onViewCreated reads postId right away.
     */
    fun setData(id:String):Inrested_Vendor_Fragment
    {
        postId=id
        return this
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        val views = arrayOf<View>(requireView().findViewById<LinearLayout>(R.id.all_view), requireView().findViewById<ImageView>(R.id.iv_back))

        views.forEach {
            it.setOnClickListener(this)

        }
        // The first load shows the blocking progress dialog and asks for offset 0. That creates
        // the adapter and attaches the scroll listener.
        getVendors(postId, SessionManager(context).user!!.authToken!!,true,0);
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The list stays disabled while refreshing. The response, error and no-network
            // callbacks re-enable it.
            requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = false
            offset = 0
            // A refresh starts paging again, even after an empty page had stopped it
            getPagination = true
            // Default arguments give offset 0 with no dialog. The adapter is rebuilt and
            // setOnScroll runs again.
            getVendors(postId, SessionManager(context).user!!.authToken!!);
        }
        requireView().findViewById<TextView>(R.id.title).setText(R.string.t_inrested);
    }

    lateinit var adapter: Intrested_Vendor_Adapter;


     override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            val fabMenu: FloatingActionMenu =Home_Activity.activity!!.findViewById(R.id.menu_fab)
            fabMenu.visibility = View.VISIBLE
            (activity as Home_Activity).enableNavigation()
        }
        // Returns false in every case, after restoring the FAB menu and navigation on
        // Home_Activity.
        return false
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        when (id) {
            // Only the back arrow has a branch here.
            R.id.iv_back -> activity!!.onBackPressed()
        }
    }


    /**
     * count is the paging offset sent to the server. 0 replaces the list and any value of 10 or
     * more appends, so the scroll listener only passes multiples of 20.
     */
    fun getVendors(id: String, authtoken: String, showProgress: Boolean = false, count: Int = 0) {
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        val dialog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        if (showProgress)
            dialog.show()

        // The post id is appended straight after the base URL, followed by offset and limit=20.
        object : VolleyGetPost(activity, context, WebService.getIntrested + "$id&offset=$count&limit=20", true) {
            override fun onVolleyResponse(response: String?) {
                Util.e("user List", response)
                isLoading = false
                // The response can arrive after the view is destroyed. requireView would then
                // throw, so only the dialog is closed.
                if (view == null) {
                    dialog.dismiss()
                    return
                }
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
                try {
                    if (count == 0) {
                        val obj = JSONObject(response)
                        val jsonArray = obj.getJSONArray("userList")
                        val users = Gson().fromJson<ArrayList<UserList>>(jsonArray.toString(), Type_Token.users_list)
                        if (users.size == 0)requireView().findViewById<TextView>(R.id.no_post).visibility = View.VISIBLE
                        else requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE

                        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = GridLayoutManager(context, 2)
                        adapter = Intrested_Vendor_Adapter(context!!, users)
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter!!
                        // Attaches the pager to the fresh layout manager.
                        setOnScroll()
                    }

                    if (count >= 10) {
                        val obj = JSONObject(response)
                        val jsonArray = obj.getJSONArray("userList")
                        val users =
                            Gson().fromJson<ArrayList<UserList>>(jsonArray.toString(), Type_Token.users_list)
                        if (users.size == 0) {
                            // Example: a page of 5 after 20 leaves 25 items. Reaching item 24
                            // requests offset 40, which returns nothing, and paging stops here.
                            // This early return skips the refresh and list reset below.
                            getPagination = false
                            dialog.dismiss()
                            return
                        }
                        adapter.list!!.addAll(users)
                        adapter.notifyDataSetChanged()
                        // With count 20 this scrolls to position 21, the second item of the newly
                        // appended page.
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count + 1)
                    }

                } catch (e: Exception) {
                    // A malformed response is only logged. Execution still falls through to clear
                    // the refresh state and dismiss the dialog.
                    e.printStackTrace()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                dialog.dismiss()
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("user details", error.toString())
                isLoading = false
                dialog.dismiss()
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE

            }

            override fun onNetError() {
                isLoading = false
                dialog.dismiss()
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE

            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // The session token is sent as a header, not as a query parameter.
                params!!["authToken"] = authtoken
                return params
            }

            override fun setParams(params: MutableMap<String, String>): Map<String, String> {
                return params
            }
        }.execute()
    }

    /**
     * Offset of the last requested page. It grows by 20 per page and is reset to 0 by a refresh.
     */
    private var offset = 0

    fun setOnScroll() {
        val mLayoutManager = requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager as GridLayoutManager
        // setOnScrollListener replaces any earlier listener, so re-running this after a refresh
        // does not stack listeners.
        requireView().findViewById<RecyclerView>(R.id.list_recycler).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                // Load the next page once the last item of a full page is visible
                if (lastVisibleItem >= 19 && lastVisibleItem == adapter.list.size - 1 && getPagination && !isLoading) {
                    isLoading = true
                    offset += 20
                    getVendors(postId, SessionManager(context).user!!.authToken!!, true, offset)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Stops any refresh spinner left running.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }
}
