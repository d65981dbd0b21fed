/*
 * Shows one user's reviews in a vertical list, loaded from the review-list endpoint in pages of 20
 * with an auth token header, and lets a new review be added through a popup. The host must call
 * setData before the view is created, because user and both rating bars are lateinit and are read
 * in onViewCreated and getReview. Offset 0 builds a fresh adapter and installs the scroll
 * listener. Later offsets append to that adapter. The fields offset, isLoading and getPagination
 * are shared between the scroll listener and the response callbacks, so that only one page request
 * runs at a time and requests stop after an empty page.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Review_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Custom_Views.ReviewPop_up
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Review_Detail
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.OnSubmitListner
import com.galbera.interfaces.Type_Token
import org.json.JSONObject

class Review_Fragment :Fragment(),View.OnClickListener{
    override fun onClick(view: View?) {
        when(view!!.id)
        {
            R.id.review ->{
                val listner=object : OnSubmitListner {
                    override fun onSubmit(review: Review_Detail) {
                        no_review.visibility=View.GONE

                        // A null adapter means no page has populated the list yet, for example
                        // when the user had no reviews. The list then starts with just this
                        // review, and size 0 makes the average equal to that review's rating.
                        if(recycler_review.adapter==null)
                        {
                            //set data here
                            rating.rating=getRating(review,0)
                            val list=ArrayList<Review_Detail>()
                            list.add(review)
                            recycler_review.layoutManager=GridLayoutManager(context,1)
                            recycler_review.adapter= Review_Adapter(list,context!!)
                        }
                        else{
                            val adapter=recycler_review.adapter as Review_Adapter
                            // This runs before the insert so that size counts only the existing
                            // reviews. The new review goes to position 0, at the top of the list.
                            rating.rating=getRating(review,adapter.list.size)
                            adapter.list.add(0,review)
                            recycler_review.adapter!!.notifyDataSetChanged()
                        }
                        // The second bar mirrors the first, so both always show the same average.
                        rating2.rating=rating.rating


                    }
                }
                // The popup gets user, which setData must already have assigned, and the listener
                // above, which handles the review it submits.
                ReviewPop_up(activity!!,user!!, listner).show()

            }
        }
    }
    lateinit var rating:AppCompatRatingBar
    lateinit var rating2:AppCompatRatingBar
    lateinit var user: UserList
    lateinit var review:ImageView
    lateinit var recycler_review:RecyclerView
    lateinit var adapter:Review_Adapter
    lateinit var no_review:TextView
    private var offset = 0
    var getPagination = true
    var isLoading = false

    // Average rating after adding the given review to `size` existing ones
    fun getRating(review:Review_Detail,size:Int):Float{
        val currentRating=rating.rating
        // Blank ratings count as 0, and toInt throws on text that is not an integer. Example:
        // current 4.0, size 3 and new rating "1" give (12 + 1) / 4 = 3.25.
        return (currentRating*size+(if (review.rating.isNotBlank()) review.rating.toInt() else 0))/(size+1)
    }

    /**
     * Returns the same fragment so the host can chain it when creating the fragment.
     */
    fun setData(user: UserList, rating: AppCompatRatingBar, rating2:AppCompatRatingBar) :Fragment{
        this.user=user
        this.rating=rating
        this.rating2=rating2
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_review,null,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        review=view.findViewById(R.id.review)
        no_review=view.findViewById(R.id.no_review)

        val views = listOf(review)

        for (v in views) {
            v.setOnClickListener(this)

        }
        recycler_review=view.findViewById(R.id.recycler_review)
        // Loads the first page straight away, so user must already be set.
        getReview(0)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(
                R.color.one,
                R.color.two,
                R.color.three
            );
        // The listener resets offset and reloads from 0. It only fires if the layout is
        // re-enabled, because the next statement disables swipe.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
            offset = 0
            getReview(0)
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false


    }

    fun getReview(value:Int=0){
        val cusDialog = CusDialogProg.getInstance(context)
        cusDialog.setCancelable(false)
        cusDialog.setCanceledOnTouchOutside(false)
        cusDialog.show()

        // The URL joins the user id, the offset and a fixed limit of 20. The trailing true and
        // execute() come from VolleyGetPost.
        object :VolleyGetPost(activity,activity,WebService.Review_List + "${user.id}"+"&offset="+value+"&limit="+20,true){
            override fun onVolleyResponse(response: String?) {
                Util.e("review",response)
                // Every callback clears isLoading, so the scroll listener can request another page
                // after success, error or no network.
                isLoading = false
                try{
                    val json=JSONObject(response!!)

                    val reviewArray = json.getJSONArray("reviewList")

                    // The placeholder shows only for an empty first page. An empty later page
                    // falls through to the value > 0 branch and ends pagination.
                    if (reviewArray.length() == 0 && value == 0) {
                        no_review.visibility = View.VISIBLE
                    } else {
                        no_review.visibility=View.GONE
                        if (value==0)
                        {
                            val list = Gson().fromJson<ArrayList<Review_Detail>>(reviewArray.toString(), Type_Token.review_list)
                            recycler_review.layoutManager = GridLayoutManager(context, 1)
                            adapter = Review_Adapter(list, context!!)
                            recycler_review.adapter = adapter

                            // The scroll listener is installed only after a non-empty first page,
                            // because it reads the adapter field.
                            setOnScroll()
                        }
                        if (value>0){
                            val list = Gson().fromJson<ArrayList<Review_Detail>>(reviewArray.toString(), Type_Token.review_list)
                            if (list.size == 0) {
                                getPagination=false
                            }else {

                                adapter.list.addAll(list)
                                adapter.notifyDataSetChanged()
                                // For example, offset 20 scrolls to position 21, just past the old
                                // end of the list.
                                recycler_review!!.smoothScrollToPosition(value+1)
                            }
                        }
                    }

                }
                catch (e:Exception){

                }

                // The dialog closes even after a parse failure, since the catch swallows the
                // exception.
                cusDialog.dismisser()
            }

            override fun onVolleyError(error: VolleyError?) {
                isLoading = false
                cusDialog.dismisser()
            }

            override fun onNetError() {
                isLoading = false
                cusDialog.dismisser()
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                // The token is read from the stored session on each request and sent as the
                // authToken header.
                val authToken = SessionManager(context).user.authToken
                params["authToken"]=authToken!!
                Util.e("auttoken",params.keys.toString())
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {

                return params
            }

            }.execute()



    }
    fun setOnScroll() {
        val gridLayoutManager = recycler_review.layoutManager as GridLayoutManager
        recycler_review.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val lastItem = gridLayoutManager.findLastVisibleItemPosition()
                // 19 is the last index of a full first page of 20, so a shorter first page never
                // triggers paging.
                if (lastItem >= 19)
                {
                    // Paging starts only when the final item is visible. Example: with 20 items
                    // and lastItem 19, offset becomes 20 and getReview(20) runs, while isLoading
                    // blocks repeat calls until a callback clears it.
                    if (lastItem == adapter.list.size - 1) {
                        if (getPagination && !isLoading) {
                            isLoading = true
                            offset += 20
                            getReview(offset)
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Stops any refresh spinner once the listener is attached.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setRefreshing(false)
    }

}
