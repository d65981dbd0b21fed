/*
 * Shows a paged list of inspirations fetched from a web service, with pull-to-refresh and
 * load-on-scroll. onViewCreated requests offset 0, and that response builds a fresh adapter and
 * attaches the scroll listener. Later pages, fetched at higher offsets, are appended to that
 * adapter's list. The scroll listener, the refresh listener and the response callbacks share
 * getPagination, isLoading and offset: the listener raises offset by 20 and sets isLoading, and
 * every callback clears it. onAttach must create the SessionManager before onViewCreated reads the
 * user type.
 */
package com.galbera.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.MyImaginations_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.Models.Inspiration
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.BackPresslistner

import org.json.JSONObject

class Imaginations_Fragment : Fragment(), View.OnClickListener, BackPresslistner {

    /**
     * Created only by a response for offset 0, and read by the scroll listener and page appends,
     * so no paging can start before the first page has loaded.
     */
    lateinit var myinspiration_Adapter: MyImaginations_Adapter
    /**
     * Cleared when a later page comes back empty; while false, scrolling requests nothing more.
     */
    var getPagination = true
    /**
     * Blocks a second page request while one is pending; the scroll listener sets it and every
     * response, error and offline path resets it.
     */
    var isLoading = false
    /**
     * Offset of the last requested page, a multiple of 20: 0, 20, 40 and so on.
     */
    private var offset = 0
    lateinit var sessionManager: SessionManager


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Needs the context, so it is built here; onViewCreated reads the user from it.
        sessionManager = SessionManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_inspiration, null)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.iv_back) {
            activity!!.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Users of type "user" get no title bar, while other types see the bar with a back arrow
        // handled by onClick.
        if(sessionManager.user.userType=="user") {
            requireView().findViewById<RelativeLayout>(R.id.title_bar).visibility = View.GONE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.title_bar).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        }
        // The first page loads with the blocking progress dialog shown.
        getInspirationList(0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The list stays disabled during the reload, and every callback enables it again.
                requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = false
                offset = 0
                // A refresh starts paging again, even after an empty page had stopped it
                getPagination = true
                getInspirationList(offset,false)
            }
        })

    }
    /**
     * count is the offset sent to the server; showDialog is false for refresh and scroll loads,
     * which show the swipe spinner or nothing.
     */
    private fun getInspirationList(count: Int, showDialog: Boolean=true){
        if (Util.isConnectingToInternet(activity)){
            // The dialog cannot be cancelled, so once shown it stays until a callback dismisses
            // it.
            val prog = CusDialogProg(activity,R.layout.custom_progress_dialog_layout)
            prog.setCancelable(false)
            prog.setCanceledOnTouchOutside(false)
            if (showDialog) prog.show()

            // Each request asks for 20 items starting at count, e.g. count 40 asks for items 40 to
            // 59.
            object : VolleyGetPost(activity,context,WebService.Inspiration_List + "?offset=$count&limit=20",false){
                override fun onVolleyResponse(response: String?) {
                    Log.e("Inspiration List",response)
                    isLoading = false
                    prog.dismiss()
                    // The view may be gone by the time the reply arrives, so stop before touching
                    // views.
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                    val listType = object : TypeToken<List<Inspiration>>() {}.type
                    try {
                        // Offset 0 (the first load or a refresh) replaces everything: a new layout
                        // manager, a new adapter and a new scroll listener.
                        if(count==0){
                            val linearLayoutManager= LinearLayoutManager(context)
                            requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager=linearLayoutManager
                            val stringlist =JSONObject(response!!).getJSONArray("inspirations").toString()
                            val list = Gson().fromJson<List<Inspiration>>(stringlist, listType)
                            myinspiration_Adapter= MyImaginations_Adapter(context!!,list)
                            requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter=myinspiration_Adapter
                            // Shows the empty message when the first page has no items.
                            if (requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter!!.itemCount==0){
                                requireView().findViewById<TextView>(R.id.no_inspiration).visibility= View.VISIBLE
                            }else{
                                requireView().findViewById<TextView>(R.id.no_inspiration).visibility= View.GONE
                            }
                            setOnScroll()
                        }
                        // Paged offsets are multiples of 20, so this branch handles every page
                        // after the first.
                        if(count>=10){
                            val stringlist =JSONObject(response!!).getJSONArray("inspirations").toString()
                            val list = Gson().fromJson<List<Inspiration>>(stringlist, listType)
                            // An empty page marks the end, and nothing more is requested until a
                            // refresh.
                            if (list!!.size == 0) {
                                getPagination = false
                            }else {
                                myinspiration_Adapter!!.list!!.addAll(list)
                                myinspiration_Adapter!!.notifyDataSetChanged()
                                // Scrolls just past the old page boundary, e.g. offset 20 scrolls
                                // to position 21.
                                requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count + 1)
                            }
                        }
                    } catch (e: Exception) {
                        // A malformed reply or a missing "inspirations" array is only logged, and
                        // the list stays as it was.
                        e.printStackTrace()
                    }
                }

                override fun onVolleyError(error: VolleyError?) {
                    isLoading = false
                    prog.dismiss()
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                    // Only the server-error path shows a message; onNetError resets state
                    // silently.
                    Toast.makeText(context, R.string.swr, Toast.LENGTH_LONG).show()
                }

                override fun onNetError() {
                    isLoading = false
                    prog.dismiss()
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                    requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
                }

                override fun setParams(params: MutableMap<String, String>?): MutableMap<String, String> {
                    // No parameters or headers are added; the maps passed in are returned as they
                    // are.
                    return params!!
                }

                override fun setHeaders(headers: MutableMap<String, String>?): MutableMap<String, String> {
                    return headers!!
                }
            }.execute()
        }else{
            // When offline, no request is sent and state is reset so a later scroll or refresh can
            // try again.
            isLoading = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
            requireView().findViewById<RecyclerView>(R.id.list_recycler).isEnabled = true
            Toast.makeText(context, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }

    // Loads the next page of 20 items once the last loaded item becomes visible
    fun setOnScroll() {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager as LinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.list_recycler).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Runs on each scroll state change, not on each scrolled pixel.
                val pos = layoutManager.findLastVisibleItemPosition()
                // Position 19 is the last row of a full first page, so a first page shorter than
                // 20 never triggers paging.
                if (pos >= 19) {
                    // Only fires when the last loaded item is visible; e.g. with 40 items loaded,
                    // pos 39 requests offset 40.
                    if (pos == myinspiration_Adapter!!.list!!.size - 1) {
                        if (getPagination && !isLoading) {
                            isLoading = true
                            offset += 20
                            getInspirationList(offset,false)
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Stops any refresh spinner once the listener is in place.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    override fun backPresses(): Boolean {
        val activity = activity
        // Re-enables the host activity's navigation on leaving; the method always returns false.
        if (activity is Home_Activity) (activity as Home_Activity?)!!.enableNavigation()
        return false
    }
}
