/*
 * Shows the signed-in user's notifications in a list screen. Once the view exists it sets up the
 * shared list layout and calls getNotification. That method requests the notification endpoint
 * with the session's auth token, parses the returned array with Gson and attaches a
 * Notification_Adapter. An empty or non-success result shows the no_post message instead. On back,
 * backPresses restores the home activity's navigation and floating menu and, when gotoEvent is
 * set, reloads the post list.
 */
package com.galbera.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Notification_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.interfaces.BackPresslistner
import com.galbera.interfaces.Type_Token
import com.galbera.Models.Notification_
import org.json.JSONObject

class Notification_List : Fragment(), View.OnClickListener, BackPresslistner {

    /**
     * Read only in backPresses: when true, leaving this screen refreshes the post list. It is
     * public and never assigned in this class, so it has to be set from outside before back is
     * pressed.
     */
    var gotoEvent : Boolean =false;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the shared list-with-title layout without a parent; its views are looked up
        // afterwards through requireView().
        return inflater.inflate(R.layout.frag_list_title, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var iv_back = requireView().findViewById<View>(R.id.iv_back);
        var title_bar = requireView().findViewById<View>(R.id.title_bar);

        var views = listOf<View>(iv_back,title_bar)

        for (i in views) {
            i.setOnClickListener(this)
        }

        // The list layout is reused with pull-to-refresh disabled and the right-hand icon hidden.
        // The empty message stays hidden until the request reports no data.
        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<TextView>(R.id.no_post).visibility=View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.right_icon).visibility=View.GONE

        requireView().findViewById<TextView>(R.id.title).setText(R.string.t_notification)

        // Runs each time the view is created, so a recreated view fetches the list again.
        getNotification()


    }

    override fun onClick(v: View?) {
        // Both the back icon and the title bar send clicks here, but only the back icon acts; a
        // tap on the title bar is consumed and ignored.
        if (v!!.id == R.id.iv_back) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Always returns false, whatever it does first. If the host is not Home_Activity it does
     * nothing else.
     */
    override fun backPresses(): Boolean {

        if(activity is Home_Activity){

            // The floating action menu is shown again only for accounts whose userType is "user",
            // while navigation is re-enabled for every account type.
            if(SessionManager(activity).user.userType.equals("user")){
                var  fabMenu: FloatingActionMenu = Home_Activity!!.activity!!.findViewById(R.id.menu_fab);

                fabMenu.visibility=View.VISIBLE;

            }
            (activity as Home_Activity).enableNavigation()

            // If the current fragment is already My_Post_Fragment, its list is reloaded with
            // getList(0). Otherwise Home_Activity.callMypostAgain is called. Any exception is only
            // printed.
            if(gotoEvent){
                try {
                    if((Home_Activity.activity!!.fragment is My_Post_Fragment)) {
                        (Home_Activity.activity!!.fragment as My_Post_Fragment).getList(0)
                    }else{
                        Home_Activity.activity!!.callMypostAgain()
                    }
                }  catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * The dialog cannot be cancelled by the user, so each response path below dismisses it itself.
     */
    fun getNotification() {
        val progressDialog = CusDialogProg(
            context,
            R.layout.custom_progress_dialog_layout
        )
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        object : VolleyGetPost(
            activity,
            context,
            WebService.get_notification,
            true
        ) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Response", response)
                progressDialog.dismiss()

                try {
                    val jsonObject = JSONObject(response)

                    // For example, {"status":"success","notificationDetails":[]} parses to an
                    // empty list: the empty adapter is still set, and then the no_post message is
                    // shown.
                    if (jsonObject.getString("status") == "success") {

                        // Type_Token.notification_list is passed as the target type, so Gson
                        // builds an ArrayList<Notification_> rather than a raw list.
                        var listData : ArrayList<Notification_> = Gson().fromJson<ArrayList<Notification_>>(jsonObject.getJSONArray("notificationDetails").toString(),
                            Type_Token.notification_list)

                        // The adapter receives this fragment as well as its context.
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = Notification_Adapter(listData,this@Notification_List.context!!,this@Notification_List)

                        if(listData.size==0){
                            requireView().findViewById<TextView>(R.id.no_post).visibility=View.VISIBLE
                            requireView().findViewById<TextView>(R.id.no_post).text="No notification available"
                        }

                    } else {
                        requireView().findViewById<TextView>(R.id.no_post).visibility=View.VISIBLE
                        requireView().findViewById<TextView>(R.id.no_post).text="No notification available"
                    }
                } catch (e: Exception) {
                }

            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error", error.toString())
                progressDialog.dismiss()
                // The reply can arrive after the fragment's view is destroyed; returning here
                // keeps requireView() from throwing IllegalStateException.
                if (view == null) return
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                }
            }

            override fun onNetError() {
                progressDialog.dismiss()
                if (view == null) return
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                }
            }

            // Adds the session's auth token as the authToken header. setParams returns the map
            // unchanged, so no body parameters are added.
            override fun setHeaders(headers: MutableMap<String, String>): MutableMap<String, String> {
                return headers.also {
                    it.put(
                        "authToken", SessionManager(this@Notification_List.activity).user.authToken
                    )
                }
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }
        }.execute()
    }

}
