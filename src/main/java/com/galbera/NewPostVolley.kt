/*
 * Submits the new-post form, built from the activity's current views and fields, and reacts to the
 * server's reply. setParams and setHeaders read the screen and session at request time, and the
 * category, type and currency spinners must already hold their model objects because each
 * selection is cast to its model type. The server's message is shown, and only a status of
 * "success" sets iscreate and closes the screen with onBackPressed. Error replies show the swr
 * string, and every path dismisses progressDialog.
 */
package com.galbera

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.VolleyError
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.Event_Type
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import org.json.JSONObject

class NewPostVolley(val newPostActivity: New_Post_Activity,val progressDialog: CusDialogProg,act: Activity, context: Context?, url: String?, flag: Boolean) : VolleyGetPost(act, context, url, flag) {
    override fun onVolleyResponse(response: String?) {
        Util.e("Response",response)
        // The dialog is dismissed before parsing, so it closes even when the body is not valid
        // JSON.
        progressDialog.dismiss()
        try {
            var jData= JSONObject(response)
            newPostActivity.toast(jData.getString("message"))
            // A missing "message" key throws before any toast and shows swr; a missing "status"
            // key shows swr after the server message.
            if(jData.getString("status")=="success"){
                newPostActivity.iscreate= -150
                newPostActivity.onBackPressed()
            }
        }catch (e:Exception){
            e.printStackTrace()
            newPostActivity.toast(R.string.swr)
        }
    }

    override fun onVolleyError(error: VolleyError?) {
        Util.e("error New post", error.toString())
        newPostActivity.toast(R.string.swr)
        progressDialog.dismiss()
    }

    override fun onNetError() {
        progressDialog.dismiss()

    }

    override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // The prompt entry added by GetAllCategoryVolley has id "-1", so an unchanged category
        // spinner sends "-1".
        params.put("event_category",(newPostActivity.findViewById<Spinner>(R.id.spn_cat).selectedItem as Category_Vendor).id)
        params.put("guest_number",newPostActivity.findViewById<Spinner>(R.id.spn_guest).selectedItem.toString())


        // Month and day are sent as stored, with no zero padding, unlike the time below.
        params.put("event_date","${newPostActivity.year}-${newPostActivity.month}-${newPostActivity.day}")
        // Values under 10 get a leading zero: hour 9 and minute 5 give "09:05:00", and hour 14
        // with minute 30 gives "14:30:00". Each branch yields either a String or an Int, which is
        // why toString is called.
        var hour_str = if(newPostActivity.hour < 10 ){"0${newPostActivity.hour}"}else{newPostActivity.hour}
        var minute_str = if (newPostActivity.minute < 10) {"0${newPostActivity.minute}"} else {newPostActivity.minute}
        params.put("event_time",hour_str.toString() + ":" +minute_str.toString() + ":00");
        params.put("contact_number",newPostActivity.findViewById<EditText>(R.id.et_contactelection).text.toString())
        params.put("budget_from",newPostActivity.findViewById<Spinner>(R.id.spn_from).selectedItem.toString())


        // When the lower bound is the open-ended "10000+" option, budget_to is sent empty and
        // spn_to is ignored.
        if(newPostActivity.findViewById<Spinner>(R.id.spn_from).selectedItem == "10000+"){
            params.put("budget_to","")
        }else{
            params.put("budget_to",newPostActivity.findViewById<Spinner>(R.id.spn_to).selectedItem.toString())
        }

        params.put("address",newPostActivity.findViewById<TextView>(R.id.tv_address_selected).text.toString())
        params.put("event_type",(newPostActivity.findViewById<Spinner>(R.id.spn_type).selectedItem as Event_Type).id)
        params.put("description",newPostActivity.findViewById<EditText>(R.id.et_discription).text.toString())
        params.put("latitude",newPostActivity.latitude.toString())
        params.put("longitude",newPostActivity.longitude.toString())
        // The same selected Currency supplies both the code and the symbol.
        params.put("currency_code",(newPostActivity.findViewById<Spinner>(R.id.spn_currency).selectedItem as Currency).code)
        params.put("currency_symbol",(newPostActivity.findViewById<Spinner>(R.id.spn_currency).selectedItem as Currency).symbol)
        Util.e("values",params.toString())
        return params
    }

    override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
        var user=SessionManager(newPostActivity).user
        // The token is read from the stored session user each time headers are built.
        params.put("authToken", user.authToken)
        return params
    }
}
