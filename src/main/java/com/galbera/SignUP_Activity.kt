/*
 * Collects name, e-mail, password and contact number, checks them with verify(), then posts them
 * as a multipart form to WebService.Registration. On success it stores a session and restarts the
 * task at Home_Activity. onClick is the single entry point: it handles back, the category picker,
 * and sign-up. Sign-up shows a progress dialog that cannot be cancelled, and signUp dismisses it
 * on every outcome. The category picked in categoryPop is kept in a field that verify() checks and
 * the request reads when it builds its params.
 */
package com.galbera

import android.app.Dialog
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.Category_list_adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Helper.vollyemultipart.VolleyMultipartRequest
import com.galbera.Helper.vollyemultipart.VolleySingleton
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Vendor
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util

import java.util.Locale

import org.json.JSONObject

/**
 * Sign-up form for a user or a vendor ("userType" extra). A vendor also picks a category from the
 * "list" extra, the Gson JSON of Login_Activity's categories (the text "null" when there are none).
 */
class SignUP_Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * Compared with "vendor" for the category rules and with "user" when parsing the reply. Any
     * value other than "user" is parsed as a Vendor.
     */
    lateinit var type: String
    /**
     * Null when the "list" extra is missing or is the text "null". categoryPop then refuses to
     * open.
     */
    var list: List<Category_Vendor>? = null
    /**
     * Set only by the Done button in categoryPop. It stays null for a user, whose category row is
     * hidden, so only a vendor's request carries a category.
     */
    var category: Category_Vendor? = null

    lateinit var et_name: EditText
    lateinit var et_email: EditText
    lateinit var et_pass: EditText
    lateinit var et_contact: EditText
    lateinit var tv_category: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, R.anim.fade_out)
        setContentView(R.layout.activity_sign_up)
        // The activity needs the userType extra. Without it the !! throws and onCreate fails.
        this.type = intent.getStringExtra("userType")!!
        list = Gson().fromJson<List<Category_Vendor>>(intent.getStringExtra("list"),
                object : TypeToken<List<Category_Vendor>>() {}.type)

        et_name = findViewById(R.id.et_name)
        et_email = findViewById(R.id.et_email)
        et_pass = findViewById(R.id.et_pass)
        et_contact = findViewById(R.id.et_contact)
        tv_category = findViewById(R.id.tv_category)
        // Only a vendor has a category.
        tv_category.visibility = if (type == "vendor") View.VISIBLE else View.GONE
        // All three views share this activity as their listener, so onClick tells them apart by
        // view id.
        setClicks(findViewById(R.id.iv_back), findViewById(R.id.bn_signup), tv_category)
    }

    fun setClicks(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onBackPressed()
            R.id.tv_category -> categoryPop()
            // The dialog cannot be cancelled, which keeps the user on the form until signUp
            // dismisses it. signUp does so when there is no network, on any response, and on a
            // network error.
            R.id.bn_signup -> if (verify()) {
                val progressDialog = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
                progressDialog.setCancelable(false)
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.show()
                signUp(progressDialog)
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: name,
     * e-mail blank, e-mail form, password blank, password form, contact form, then a vendor's
     * category. For example, a contact of "12345" fails at the contact step because it has fewer
     * than 7 digits. An empty contact also fails there, since the pattern has no empty case.
     */
    fun verify(): Boolean {
        if (et_name.text.toString().isBlank()) {
            Toast.makeText(this, R.string.name_blank, Toast.LENGTH_SHORT).show()
            return false
        }
        if (et_email.text.toString().isBlank()) {
            Toast.makeText(this, R.string.email_blank, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!PatternCheck.getInstance().check(PatternCheck.EMAIL, et_email.text.toString())) {
            Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (et_pass.text.toString().isBlank()) {
            Toast.makeText(this, R.string.pass_blank, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!PatternCheck.getInstance().check(PatternCheck.PASSWORD, et_pass.text.toString())) {
            Toast.makeText(this, R.string.pass_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!PatternCheck.getInstance().check(PatternCheck.CONTACT, et_contact.text.toString().trim())) {
            Toast.makeText(this, R.string.contact_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (type == "vendor" && category == null) {
            Toast.makeText(this, R.string.categorye, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    fun signUp(progressDialog: CusDialogProg) {
        if (Util.isConnectingToInternet(this)) {
            // Read on the main thread: Volley asks for the params on its own thread.
            val name = et_name.text.toString().trim()
            val email = et_email.text.toString().trim()
            // The password alone is sent as typed, untrimmed, which is the same text verify()
            // checked.
            val password = et_pass.text.toString()
            val contact = et_contact.text.toString().trim()
            // A latitude of exactly 0.0 is taken as no location and gives an empty address.
            // Otherwise the reverse lookup runs here on the main thread, before the request is
            // queued.
            val address = if (Galbera.LATITUDE == 0.0) "" else getAddressFromLatLng(Galbera.LATITUDE, Galbera.LONGITUDE)
            val request =
                object : VolleyMultipartRequest(
                    Request.Method.POST,
                    WebService.Registration,
                    Response.Listener<NetworkResponse> { response ->
                        val resultResponse = String(response.data)
                        Util.printBigLogcat(this.javaClass.name, resultResponse)
                        try {
                            val jsonObject = JSONObject(resultResponse)
                            // Any status other than "success" shows the server's message. A
                            // missing key or a malformed body throws into the catch and shows the
                            // generic error instead.
                            if (jsonObject.getString("status") == "success") {
                                val userDetail = jsonObject.getJSONObject("userDetail").toString()
                                if (type == "user") {
                                    val userModel = Gson().fromJson(userDetail, com.galbera.Models.User::class.java)
                                    userModel.isSocial = false
                                    // The session keeps the e-mail and password as typed on this
                                    // form, not values from the response.
                                    SessionManager(this).createSession(userModel, false, email, password)
                                } else {
                                    val vendor = Gson().fromJson(userDetail, Vendor::class.java)
                                    vendor.isSocial = false
                                    SessionManager(this).createSession(vendor, false, email, password)
                                }
                                val intent = Intent(this, Home_Activity::class.java)
                                // Clearing the task removes this form and every screen below it,
                                // so Back from Home cannot return to sign-up.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                                finish()
                            } else {
                                Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(applicationContext, R.string.swr, Toast.LENGTH_LONG).show()
                        }
                        // Runs after either branch and after the catch, so the dialog goes away
                        // whatever the body held.
                        progressDialog.dismiss()
                    },
                    Response.ErrorListener {
                        progressDialog.dismiss()
                        Toast.makeText(applicationContext, R.string.swr, Toast.LENGTH_LONG).show()
                    }) {
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        params["userName"] = name
                        params["fullName"] = name
                        params["email"] = email
                        params["password"] = password
                        params["userType"] = type
                        params["contactNumber"] = contact
                        // The same fixed value is sent for every sign-up, whatever number was
                        // typed.
                        params["countryCode"] = "+254"
                        params["deviceType"] = "1"
                        // When no token is available, the key is still sent, with an empty string.
                        params["deviceToken"] = FirebaseInstanceId.getInstance().token ?: ""
                        if (category != null)
                            params["category"] = category!!.id
                        params["address"] = address
                        params["latitude"] = Galbera.LATITUDE.toString()
                        params["longitude"] = Galbera.LONGITUDE.toString()
                        // Only the logged copy drops password and deviceToken; the returned params
                        // still carry both.
                        Util.printBigLogcat(
                            this@SignUP_Activity.javaClass.name,
                            (params - "password" - "deviceToken").toString()
                        )
                        return params
                    }
                }

            // A 30-second timeout with zero retries means a slow registration is posted only once.
            // A timeout reaches the error listener, which dismisses the dialog.
            request.retryPolicy = DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            VolleySingleton.getInstance(this).addToRequestQueue(request)
        } else {
            progressDialog.dismiss()
            Toast.makeText(this, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The category choice of Login_Activity: one checked row, confirmed with Done.
     */
    fun categoryPop() {
        // This also covers a "list" extra of "null". A vendor with no categories therefore cannot
        // pick one and cannot pass verify().
        if (list == null) {
            Toast.makeText(this, R.string.listnotfound, Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.pop_up_category_selection, null)
        val recyclerView = view.findViewById<ListView>(R.id.recycler_category)
        val button = view.findViewById<Button>(R.id.bn_done)
        val list_adapter = Category_list_adapter(list!!, this, category)

        button.setOnClickListener {
            // A positon of -1 means no row is chosen. Done then warns and leaves the dialog open.
            if (list_adapter.positon == -1) {
                Toast.makeText(this, R.string.categorye, Toast.LENGTH_LONG).show()
            } else {
                dialog.dismiss()
                // The choice is read from the adapter's catlist at the index the adapter reports,
                // not from this activity's list.
                category = list_adapter.catlist[list_adapter.positon]
                tv_category.text = category!!.name
            }
        }
        recyclerView.adapter = list_adapter
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Asks for at most one result and returns its first address line. A null or empty result, or
     * any exception from the lookup, gives an empty string, so signUp always has an address value
     * to send.
     */
    fun getAddressFromLatLng(latitude: Double, longitude: Double): String {
        return try {
            val addressList = Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            if (addressList != null && addressList.size > 0) addressList[0].getAddressLine(0) else ""
        } catch (e: Exception) {
            ""
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving plays the same fade-out as entering.
        overridePendingTransition(0, R.anim.fade_out)
    }
}
