/*
 * Shows one user's albums in a three-column grid. It fetches them from a paged web endpoint twenty
 * at a time and appends later pages as the user scrolls to the end. setData must run before the
 * view is created, because onViewCreated calls getAlbums, which reads user.id. The first request
 * (count 0) builds the adapter and installs the scroll listener through setOnScroll, and later
 * requests with counts of 20 or more append to that adapter. getPagination is cleared while a
 * request runs and set again when it ends, so scrolling starts only one fetch at a time.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Media_User
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.AlbumDetail
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.Type_Token
import kotlinx.android.synthetic.main.frag_media.view.*
import org.json.JSONObject

class Media_Fragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; child views are then reached through the synthetic properties
        // on requireView().
        return inflater.inflate(R.layout.frag_media, null)
    }

    lateinit var adapter: Media_User
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the first page load before the refresh listener exists; this throws if setData
        // has not assigned user.
        getAlbums()

        requireView().swipe_refresh.setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        requireView().swipe_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is hidden at once because getAlbums shows its own blocking progress
                // dialog.
                requireView().swipe_refresh?.isRefreshing = false
                // Resetting offset makes the next scroll fetch ask for offset 20 again after the
                // list is rebuilt.
                offset = 0
                getAlbums()
            }

        })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    lateinit var user: UserList
    /**
     * Returns the same fragment so the caller can pass it straight on; the stored user supplies
     * the id in every album URL.
     */
    fun setData(user: UserList): Fragment {
        this.user = user
        return this
    }

    /**
     * Start index of the last page requested by scrolling; it grows by 20 per fetch and is sent as
     * count.
     */
    private var offset = 0
    /**
     * count is the server offset: 0 rebuilds the list, and 20 or more appends a page.
     */
    fun getAlbums(count: Int = 0) {
        // Cleared first so scroll events during this request cannot start another one.
        getPagination = false
        val progressBar = CusDialogProg.getInstance(context)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()
        // For user id 7 and count 40, the suffix is "7&offset=40&limit=20".
        val url = WebService.get_Albums + "${user.id}&offset=$count&limit=20"

        object : VolleyGetPost(activity, activity, url, true) {
            override fun onVolleyResponse(response: String?) {
                progressBar.dismisser()
                Util.e("Album Details", response)
                try {
                    val json = JSONObject(response)
                    if (count == 0) {
                        val list = Gson().fromJson<ArrayList<AlbumDetail>>(json.getJSONObject("albumDetail").getJSONArray("list").toString(), Type_Token.album_list)
                        // The total from "count" is shown, not the number of items in this page.
                        val mediaCount = json.getJSONObject("albumDetail").getInt("count")
                        requireView().media_count.text = " $mediaCount Media"
                        requireView().list_recycler.layoutManager = GridLayoutManager(context, 3)
                        adapter = Media_User(context!!, list)
                        requireView().list_recycler.adapter = adapter
                        // The listener is installed only after the adapter exists, since it reads
                        // adapter.list.
                        setOnScroll()
                    }

                    if (count >= 20) {
                        val list = Gson().fromJson<ArrayList<AlbumDetail>>(json.getJSONObject("albumDetail").getJSONArray("list").toString(), Type_Token.album_list)
                        if (list.size == 0) {
                            getPagination = false
                            // An empty page returns before the flag is set again, so scrolling
                            // stops fetching until a later request completes.
                            return
                        }
                        adapter.list.addAll(list)
                        adapter.notifyDataSetChanged()
                        // For count 20, this scrolls toward position 21, just into the new page.
                        requireView().list_recycler.smoothScrollToPosition(count + 1)
                    }
                } catch (e: Exception) {
                }
                // Also reached after a parse exception, since the catch above swallows it.
                getPagination = true
            }

            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismisser()
                // Re-enabled so the next scroll to the end can retry the same page.
                getPagination = true
            }

            override fun onNetError() {
                progressBar.dismisser()
                getPagination = true
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val sm = SessionManager(activity)
                params["authToken"] = sm.getUser().authToken
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }

        }.execute()
    }

    var getPagination = true
    fun setOnScroll() {
        // The cast holds because getAlbums sets a GridLayoutManager just before calling this.
        val linearLayoutManager = requireView().list_recycler.layoutManager as GridLayoutManager
        requireView().list_recycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load the next page once the last loaded item becomes visible
                val lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                // With a full first page at positions 0–19, reaching 19 requests offset 20; a
                // first page under 20 items never reaches this.
                if (lastVisiblePosition >= 19)
                    if (lastVisiblePosition == adapter.list.size - 1) {
                        if (getPagination) {
                            offset += 20
                            getAlbums(offset)
                        }
                    }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        requireView().swipe_refresh?.isRefreshing = false
    }
}
