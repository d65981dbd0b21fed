/*
 * Shows vendor categories from the server in a RecyclerView. Once the view exists, it starts a
 * request to the category endpoint through an anonymous VolleyGetPost subclass and shows a
 * non-cancelable progress dialog. The response's "category" array is parsed with Gson into
 * Category_Vendor objects and handed to Vedors_Cat_Adapter. Each callback (success, parse failure,
 * Volley error, network error) dismisses the dialog. Pull-to-refresh and the empty-state text of
 * the reused posts layout are switched off.
 */
package com.galbera.fragments.user_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.Vedors_Cat_Adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Models.Category_Vendor
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.Helper.WebService
import org.json.JSONObject

class Vendors_Selection:Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Passing null as the root means the container's layout parameters are not applied to the
        // inflated frag_posts view.
        return inflater.inflate(R.layout.frag_posts,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only starts the request; the list is filled later in onVolleyResponse.
        getAllcategory()

        val refresh_lay=requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        if(refresh_lay!=null) refresh_lay!!.isRefreshing = false
        // No refresh listener is set, so the categories load once per view creation.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        // Stays hidden even when the server returns an empty category list.
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE

    }

    fun getAllcategory(){
        // When offline, no dialog is shown and no request is made; only the einternet toast
        // appears.
        if(Util.isConnectingToInternet(context)) {
            val dialog= CusDialogProg(activity,R.layout.custom_progress_dialog_layout)
            // Neither back nor an outside touch closes it, so it stays until a callback dismisses
            // it.
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.show()

            object : VolleyGetPost(activity,activity, WebService.Get_Category,true) {

                override fun onVolleyResponse(response: String?) {
                    try {
                        Util.e(this@Vendors_Selection.javaClass.simpleName,response)
                        val jobj=JSONObject(response)
                        // The anonymous TypeToken subclass keeps the element type that erasure
                        // would drop, so Gson can build Category_Vendor objects.
                        val ListType = object : TypeToken<List<Category_Vendor?>?>() {}.type
                        // For {"category":[{…},{…}]} this gives a two-element list; a missing
                        // "category" key throws JSONException, which the catch below handles.
                        val categoryList = Gson().fromJson<List<Category_Vendor>>(jobj.getJSONArray("category").toString(), ListType)

                        // requireView throws if the view is already destroyed, and that also ends
                        // in the catch.
                        requireView()
                            .findViewById<RecyclerView>(R.id.list_recycler)
                            .layoutManager=LinearLayoutManager(context)

                        requireView()
                            .findViewById<RecyclerView>(R.id.list_recycler)
                            .setAdapter(Vedors_Cat_Adapter(context!!,categoryList))

                        dialog.dismiss()
                    } catch (e: Exception) {
                        // If parsing fails, the error is logged and shown. The dialog still closes,
                        // and no adapter is set, so the list stays empty.
                        Util.e(this@Vendors_Selection.javaClass.simpleName,e.toString())
                        context?.let { Toast.makeText(it, R.string.swr, Toast.LENGTH_LONG).show() }
                        dialog.dismiss()
                    }

                }

                override fun onVolleyError(error: VolleyError?) {
                    // context?.let skips the toast when the fragment is no longer attached.
                    context?.let { Toast.makeText(it, R.string.swr, Toast.LENGTH_LONG).show() }
                    dialog.dismiss()
                }

                override fun onNetError() {
                    // Unlike the error path, no toast is shown here.
                    dialog.dismiss()
                }

                override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                    // Returns the map unchanged, so nothing is added to the headers.
                    return params
                }

                override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                    // Returns the map unchanged, so nothing is added to the request parameters.
                    return params
                }
            }.execute()
        }else{
            Toast.makeText(context, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }
}
