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
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class NewPostVolley(val act1: New_Post_Activity,val progressDialog: Ref.ObjectRef<*>,act: Activity, context: Context?, url: String?, flag: Boolean) : VolleyGetPost(act, context, url, flag) {
    override fun onVolleyResponse(response: String?) {
        Util.e("Response",response)
        (progressDialog.element as CusDialogProg).dismiss()
        try {
            var jData= JSONObject(response)
            // The message is shown on any status that parses. The screen closes only when the
            // status is exactly "success".
            act1.toast(jData.getString("message"))
            if(jData.getString("status")=="success"){
                // This is set before onBackPressed so it is in place when the screen closes.
                act1.iscreate= -150
                act1.onBackPressed()
            }
        }catch (e:Exception){
            e.printStackTrace()
            act1.toast(R.string.swr)
        }
    }

    override fun onVolleyError(error: VolleyError?) {
        Util.e("error New post", error.toString())
        act1.toast(R.string.swr)
        (progressDialog.element as CusDialogProg).dismiss()
    }

    override fun onNetError() {
        (progressDialog.element as CusDialogProg).dismiss()

    }

    override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // This assumes the spinner holds Category_Vendor items. If nothing was picked, the
        // placeholder id "-1" is sent.
        params.put("event_category",(act1.findViewById<Spinner>(R.id.spn_cat).selectedItem as Category_Vendor).id)
        params.put("guest_number",act1.findViewById<Spinner>(R.id.spn_guest).selectedItem.toString())


        // The date parts are not padded, so month 3 and day 7 are sent as "-3-7".
        params.put("event_date","${act1.year}-${act1.month}-${act1.day}")
        // This pads to two digits: hour 9 and minute 5 become "09:05:00".
        var hour_str = if(act1.hour < 10 ){"0${act1.hour}"}else{act1.hour}
        var minute_str = if (act1.minute < 10) {"0${act1.minute}"} else {act1.minute}
        params.put("event_time",hour_str.toString() + ":" +minute_str.toString() + ":00");
        params.put("contact_number",act1.findViewById<EditText>(R.id.et_contactelection).text.toString())
        params.put("budget_from",act1.findViewById<Spinner>(R.id.spn_from).selectedItem.toString())


        // "10000+" has no upper bound, so budget_to goes out empty and spn_to is ignored.
        if(act1.findViewById<Spinner>(R.id.spn_from).selectedItem == "10000+"){
            params.put("budget_to","")
        }else{
            params.put("budget_to",act1.findViewById<Spinner>(R.id.spn_to).selectedItem.toString())
        }

        params.put("address",act1.findViewById<TextView>(R.id.tv_address_selected).text.toString())
        params.put("event_type",(act1.findViewById<Spinner>(R.id.spn_type).selectedItem as Event_Type).id)
        params.put("description",act1.findViewById<EditText>(R.id.et_discription).text.toString())
        params.put("latitude",act1.latitude.toString())
        params.put("longitude",act1.longitude.toString())
        params.put("currency_code",(act1.findViewById<Spinner>(R.id.spn_currency).selectedItem as Currency).code)
        params.put("currency_symbol",(act1.findViewById<Spinner>(R.id.spn_currency).selectedItem as Currency).symbol)
        Util.e("values",params.toString())
        return params
    }

    override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
        var sessionManager= SessionManager(act1)
        var user=sessionManager.user
        // The token comes from the stored session user and is sent on every new-post request.
        params.put("authToken", user.authToken)
        return params
    }
}
