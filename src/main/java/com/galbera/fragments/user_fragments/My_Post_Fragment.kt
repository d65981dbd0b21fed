/*
 * Lists the signed-in user's posts in a single-column grid. It loads up to twenty per page from
 * the posts endpoint and appends more as the user scrolls to the last item. getList with count 0
 * replaces the adapter, shows the empty-state text when no posts come back, and installs the
 * scroll listener; counts of 10 or more append instead. isLoading and getPagination together gate
 * the scroll listener: isLoading is set before each scroll fetch and cleared on every outcome,
 * while getPagination goes false after an empty page and pull-to-refresh resets it.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.MyPost_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Post
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import kotlinx.android.synthetic.main.frag_posts.view.*
import org.json.JSONObject

class My_Post_Fragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; child views are reached through synthetic properties on
        // requireView().
        return inflater.inflate(R.layout.frag_posts, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getList(0, true))
        // The empty-state text is set here and hidden until a first-page response finds no posts.
        requireView().no_post.setText(R.string.no_my_post_user)
        requireView().no_post.visibility = View.GONE

        requireView().swipe_refresh.setColorSchemeResources(R.color.one, R.color.two, R.color.three)
        requireView().swipe_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The list is disabled during a refresh; a first-page response or either error
                // path enables it again.
                requireView().list_recycler.isEnabled = false
                offset = 0
                // Set again so paging works after an earlier empty page had ended it.
                getPagination = true
                // Passes show false because the swipe spinner already shows progress.
                getList(0, false)
            }
        })
    }

    lateinit var myposet_Adapter: MyPost_Adapter
    private var offset: Int = 0
    /**
     * count is the server offset; show decides whether the blocking dialog appears, though every
     * outcome dismisses it.
     */
    fun getList(count: Int = 0, show: Boolean = true) {
        val progressDialog = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        if (show) progressDialog.show()

        // For count 40, the query is "?type=user&&offset=40&&limit=20".
        object : VolleyGetPost(activity, context, WebService.getPosts + "?type=user&&offset=${count}&&limit=20", true) {
            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error", error.toString())
                // Cleared so a failed page can be requested again by scrolling.
                isLoading = false
                progressDialog.dismiss()
                // view is null once the fragment's view is gone, and requireView() would throw, so
                // the UI steps are skipped.
                if (view == null) return
                requireView().swipe_refresh?.isRefreshing = false
                requireView().list_recycler.isEnabled = true
            }

            override fun onNetError() {
                isLoading = false
                progressDialog.dismiss()
                if (view == null) return
                requireView().swipe_refresh?.isRefreshing = false
                requireView().list_recycler.isEnabled = true
            }

            override fun onVolleyResponse(response: String?) {
                Util.e("Response", response)
                isLoading = false
                progressDialog.dismiss()
                // The TypeToken keeps the List<Post> element type so Gson builds Post objects.
                val type = object : TypeToken<List<Post>>() {}.type

                try {
                    if (count == 0) {
                        requireView().list_recycler.layoutManager = GridLayoutManager(context, 1)
                        myposet_Adapter = MyPost_Adapter(context!!, Gson().fromJson<List<Post>>(JSONObject(response).getJSONArray("postDetail").toString(), type))
                        requireView().list_recycler.adapter = myposet_Adapter
                        requireView().list_recycler.isEnabled = true
                        // An empty postDetail array gives itemCount 0, which shows no_post.
                        requireView().no_post.visibility = if (requireView().list_recycler.adapter!!.itemCount == 0) View.VISIBLE else View.GONE
                        setOnScroll()
                    }

                    // Scroll fetches use offsets 20, 40 and so on, so every one of them lands
                    // here.
                    if (count >= 10) {
                        val posts = Gson().fromJson<List<Post>>(JSONObject(response).getJSONArray("postDetail").toString(), type)
                        if (posts.size == 0) {
                            getPagination = false
                            return
                        } else {
                            myposet_Adapter.list.addAll(posts)
                            myposet_Adapter.notifyDataSetChanged()
                            // For count 20, this scrolls toward position 21, the start of the
                            // appended page.
                            requireView().list_recycler.smoothScrollToPosition(count + 1)
                        }
                    }
                } catch (e: Exception) {
                    // A malformed response is only printed; the list keeps what it had.
                    e.printStackTrace()
                }
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // Each request carries the stored user's authToken as a header.
                params["authToken"] =( SessionManager(activity)).getUser().authToken
                return params
            }
        }.execute()
    }

    var getPagination = true
    /**
     * True from a scroll-triggered request until its response or error arrives.
     */
    var isLoading = false
    fun setOnScroll() {
        // The cast holds because the first-page response sets a GridLayoutManager before calling
        // this.
        val linearLayoutManager = requireView().list_recycler.layoutManager as GridLayoutManager
        requireView().list_recycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load the next page once the last loaded item becomes visible
                val lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                // With twenty posts at positions 0–19, reaching 19 requests offset 20; a shorter
                // first list never pages.
                if (lastVisiblePosition >= 19)
                    if (lastVisiblePosition == myposet_Adapter.list.size - 1) {
                        if (getPagination && !isLoading) {
                            // Set here and not inside getList, so only scroll fetches are gated by
                            // it.
                            isLoading = true
                            offset += 20
                            getList(offset)
                        }
                    }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        requireView().swipe_refresh?.isRefreshing = false
    }

    /**
     * Shows a short toast with the given text.
     */
    fun toast(s: String? = null) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a short toast from a string resource, R.string.swr by default.
     */
    fun toast(@StringRes resId: Int = R.string.swr) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
