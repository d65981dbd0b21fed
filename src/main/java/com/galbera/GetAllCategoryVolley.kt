/*
 * Loads categories and event types from one JSON reply and binds each list to its spinner on the
 * owning activity. The response handler rebuilds the activity's list and list2 fields, each
 * starting with an id "-1" prompt entry, so code reading the selected item later gets either that
 * prompt or a server item. Failures are logged or shown as a toast; nothing retries.
 */
package com.galbera

import android.app.Activity
import android.content.Context
import android.widget.Spinner
import android.widget.Toast
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Event_Type
import com.galbera.Spinner_Adapter.New_Post_Adapter
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import org.json.JSONObject

/**
 * Fills the category and event-type spinners from one response. Every outcome dismisses
 * progressDialog.
 */
class GetAllCategoryVolley(val newPostActivity: New_Post_Activity,val progressDialog: CusDialogProg, act: Activity, context: Context?,  url: String?, flag: Boolean) : VolleyGetPost(act, context, url, flag) {
    override fun onVolleyResponse(response: String?) {
        try {
            Util.e(newPostActivity.javaClass.simpleName, response)
            var jsonObject = JSONObject(response)

            var listType = object : TypeToken<List<Category_Vendor>>() {}.type
            // A new list is made on each response rather than appended to, so a repeated response
            // cannot duplicate entries and index 0 is always the prompt.
            newPostActivity.list = ArrayList<Category_Vendor>()

            // Placeholder entry shown before a real category is picked
            var category = Category_Vendor()
            category.id = "-1"
            category.name = newPostActivity.resources.getString(R.string.selcat_mp)
            newPostActivity.list!!.add(category)

            // Items from the "category" array follow the prompt in server order; a missing key or
            // non-array value throws into the catch before either spinner is touched.
            var cat = Gson().fromJson<List<Category_Vendor>>(jsonObject.getJSONArray("category").toString(), listType)
            cat.forEach {
                newPostActivity.list!!.add(it)
            }
            var categoryAdpter = New_Post_Adapter(newPostActivity, R.layout.mypost_spn_drop_down, newPostActivity.list!!)
            newPostActivity.findViewById<Spinner>(R.id.spn_cat).adapter = categoryAdpter


            listType = object : TypeToken<List<Event_Type>>() {}.type
            newPostActivity.list2 = ArrayList<Event_Type>()

            // Placeholder entry shown before a real event type is picked
            var eventType = Event_Type()
            eventType.id = "-1"
            eventType.event_name = newPostActivity.resources.getString(R.string.selectevent_mp)
            newPostActivity.list2!!.add(eventType)

            // A failure here comes after the category spinner is already bound, so only the
            // event-type spinner is left unfilled.
            var etype = Gson().fromJson<List<Event_Type>>(jsonObject.getJSONArray("event_type").toString(), listType)
            etype.forEach {
                newPostActivity.list2!!.add(it)
            }

            var eventAdapter = New_Post_Adapter(newPostActivity, R.layout.mypost_spn_drop_down, newPostActivity.list2!!)
            // The dialog closes before the event-type adapter is attached; if that last step
            // throws, the catch dismisses it a second time.
            progressDialog.dismiss()

            newPostActivity.findViewById<Spinner>(R.id.spn_type).adapter = eventAdapter
        } catch (e: Exception) {
            // Parse and lookup errors are only logged, so the user sees no message here, unlike in
            // onVolleyError.
            Util.e(newPostActivity.javaClass.simpleName, e.toString())
            progressDialog.dismiss()
        }
    }

    override fun onVolleyError(error: VolleyError?) {
        Toast.makeText(newPostActivity, R.string.swr, Toast.LENGTH_LONG).show()
        progressDialog.dismiss()
    }

    override fun onNetError() {
        progressDialog.dismiss()
    }

    override fun setParams(params: MutableMap<String, String>?): MutableMap<String, String> {
        // No extra parameters or headers are added; the supplied map is returned as is, and a null
        // map throws at the !! operator.
        return params!!
    }

    override fun setHeaders(params: MutableMap<String, String>?): MutableMap<String, String> {
        return params!!
    }
}
