/*
 * Shows the signed-in account's profile for editing and sends the changes back. onCreate fills the
 * form from one JSONObject: either the intent's vendor details or the session User turned into
 * JSON by Gson, so both sources are read with the same keys. For a vendor it also loads the
 * currency list from an asset and starts getAllcategory, whose result categoryPop needs. The
 * update button runs verify and then updateProfile, a multipart POST of the text fields plus any
 * picked picture. On success the session is rebuilt from the response, the home screen is
 * refreshed and the screen closes; password changes go from the popup to changePass.
 */
package com.galbera

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.galbera.Adapter.Category_list_adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Custom_Views.CusPop_Change_pass
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Helper.vollyemultipart.VolleyMultipartRequest
import com.galbera.Helper.vollyemultipart.VolleySingleton
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.User
import com.galbera.Models.Vendor
import com.galbera.Spinner_Adapter.New_Post_Adapter
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.Type_Token
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.json.JSONObject

/**
 * Edits the signed-in account's profile and opens the change-password dialog. A vendor comes from
 * Profile_Detail with the server's userDetail JSON under "post_user"; a user comes with no extra
 * and edits the session copy. A vendor also edits description, price, currency and category.
 */
class Edit_Profile_Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * The session's userType. The string "vendor" turns on the vendor fields in onCreate, the
     * vendor checks in verify, the vendor params in updateProfile and the model chosen when the
     * response is parsed.
     */
    lateinit var type: String
    /**
     * Kept as text. They come from the loaded details or from a picked place and are sent
     * unchanged. They are empty when the details lack them, because optString returns "" for a
     * missing key.
     */
    var latitude: String = ""
    var longitude: String = ""
    /**
     * Null until it is built from the details or picked in categoryPop. verify rejects a vendor
     * update while it is null, which is what lets updateProfile use category!! safely.
     */
    var category: Category_Vendor? = null
    /**
     * Filled by getAllcategory. It stays null until that response parses, and while it is null
     * categoryPop only shows a toast.
     */
    var list: List<Category_Vendor>? = null

    /**
     * The newly picked picture; null keeps the current one.
     */
    var picture: File? = null

    lateinit var user_image: CircleImageView
    lateinit var et_name: EditText
    lateinit var et_contact: EditText
    lateinit var tv_address_selected: TextView
    lateinit var et_description: EditText
    lateinit var et_price: EditText
    lateinit var spn_currency: Spinner
    lateinit var tv_category: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        user_image = findViewById(R.id.user_image)
        et_name = findViewById(R.id.et_name)
        et_contact = findViewById(R.id.et_contact)
        tv_address_selected = findViewById(R.id.tv_address_selected)
        et_description = findViewById(R.id.et_description)
        et_price = findViewById(R.id.et_price)
        spn_currency = findViewById(R.id.spn_currency)
        tv_category = findViewById(R.id.tv_category)
        setClicks(findViewById(R.id.iv_back), user_image, findViewById(R.id.tv_change_pass), findViewById(R.id.bn_update), tv_category)

        // The session is read once here. Its userType fixes the mode for the life of the screen.
        val session = SessionManager(this).user
        type = session.userType
        // Serializing the session User to JSON means the same optString keys below work for both a
        // vendor's server JSON and a plain user.
        val details = if (intent.hasExtra("post_user")) JSONObject(intent.getStringExtra("post_user")!!)
        else JSONObject(Gson().toJson(session, User::class.java))

        // optString gives "" for a missing key, so absent fields show as empty instead of
        // throwing.
        et_name.setText(details.optString("fullName"))
        et_contact.setText(details.optString("contactNumber"))
        tv_address_selected.text = details.optString("address")
        latitude = details.optString("latitude")
        longitude = details.optString("longitude")
        // Any exception while starting the image load is swallowed, so the layout's default image
        // stays.
        try {
            val thumb = details.optString("thumbImage")
            // The placeholder thumbnail is skipped, which keeps the layout's default image.
            if (thumb.isNotBlank() && !thumb.contains("user_placeholder.png")) {
                Picasso.with(this).load(thumb).fit().into(user_image)
            }
        } catch (e: Exception) {
        }

        if (type == "vendor") {
            et_description.setText(details.optString("description"))
            et_price.setText(details.optString("price"))
            // The currency list comes from the bundled currency.json. verify and updateProfile
            // treat position 0 as "no currency".
            val c_list = Gson().fromJson<ArrayList<Currency>>(Util.loadJSONFromAsset(this, "currency.json"),
                    Type_Token.currency_list)
            spn_currency.adapter = New_Post_Adapter(this, R.layout.mypost_spn_drop_down, c_list)
            val code = details.optString("currency_code")
            // This selects the entry whose code matches the stored code. If the entry at index 3
            // has that code, setSelection(3) runs; a blank code leaves position 0.
            c_list.forEachIndexed { index, currency ->
                if (code.isNotBlank() && currency.code == code) spn_currency.setSelection(index)
            }
            // Only the id and name are known here. They are enough for verify to pass an unchanged
            // vendor and for categoryPop to check the current entry.
            if (details.optString("category").isNotBlank()) {
                category = Category_Vendor().apply {
                    id = details.optString("category")
                    name = details.optString("category_name")
                }
                tv_category.text = category!!.name
            }
            // The full list is fetched in the background. Showing the current category does not
            // need it.
            getAllcategory()
        } else {
            // This hides the vendor-only fields for a plain user. updateProfile never reads them
            // for that type.
            findViewById<View>(R.id.lay_vendor).visibility = View.GONE
        }

        try {
            // The cast throws if the fragment is not found. The catch only logs it, and the loaded
            // address and coordinates then stay as sent values.
            val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
            // latLng!! in onPlaceSelected depends on LAT_LNG being requested here.
            autocompleteFragment.setPlaceFields(listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))
            autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
                override fun onPlaceSelected(place: Place) {
                    tv_address_selected.text = place.address.toString()
                    latitude = place.latLng!!.latitude.toString()
                    longitude = place.latLng!!.longitude.toString()
                }

                override fun onError(status: Status) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setClicks(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onBackPressed()
            R.id.user_image -> pickPicture()
            R.id.tv_category -> categoryPop()
            // This is an anonymous popup whose done callback hands both typed passwords to
            // changePass.
            R.id.tv_change_pass -> object : CusPop_Change_pass(this) {
                override fun onDoneclick(oldpass: String, newpass: String) {
                    changePass(oldpass, newpass)
                }
            }.show()
            R.id.bn_update -> if (verify()) updateProfile()
        }
    }

    fun pickPicture() {
        // multipleChoice with selectCount(1) lets one image be picked, from the gallery or the
        // camera. That is why the result is read at index 0.
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .columnCount(2)
                .selectCount(1)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        // A new pick replaces any earlier one. It is shown at once but uploaded
                        // only when the update is sent.
                        picture = File(result.get(0).path)
                        Picasso.with(this@Edit_Profile_Activity).load(picture!!).fit().into(user_image)
                    }
                })
                .start()
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast. For example, a vendor
     * with price "500" and the currency spinner at position 0 gets the currency_a toast and false.
     */
    fun verify(): Boolean {
        if (et_name.text.toString().isBlank()) {
            Toast.makeText(this, R.string.name_blank, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!PatternCheck.getInstance().check(PatternCheck.CONTACT, et_contact.text.toString().trim())) {
            Toast.makeText(this, R.string.contact_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (type == "vendor") {
            if (category == null) {
                Toast.makeText(this, R.string.categorye, Toast.LENGTH_SHORT).show()
                return false
            }
            // A price is shown with its currency symbol, so it needs a currency.
            if (et_price.text.toString().isNotBlank() && spn_currency.selectedItemPosition <= 0) {
                Toast.makeText(this, R.string.currency_a, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    fun updateProfile() {
        // The dialog cannot be cancelled. Every exit path dismisses it: no connection, a response
        // or an error.
        val progressDialog = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        if (!Util.isConnectingToInternet(this)) {
            progressDialog.dismiss()
            Toast.makeText(this, R.string.einternet, Toast.LENGTH_SHORT).show()
            return
        }
        // Read on the main thread: Volley asks for the params and the picture on its own thread.
        val session = SessionManager(this).user
        val params = HashMap<String, String>()
        params["fullName"] = et_name.text.toString().trim()
        params["contactNumber"] = et_contact.text.toString().trim()
        params["address"] = tv_address_selected.text.toString()
        params["latitude"] = latitude
        params["longitude"] = longitude
        if (type == "vendor") {
            params["description"] = et_description.text.toString().trim()
            params["price"] = et_price.text.toString().trim()
            // currency!! is reached only when position > 0, that is, when a real currency is
            // selected. Otherwise a blank code and symbol are sent.
            val currency = spn_currency.selectedItem as Currency?
            params["currency_code"] = if (spn_currency.selectedItemPosition > 0) currency!!.code else ""
            params["currency_symbol"] = if (spn_currency.selectedItemPosition > 0) currency!!.symbol else ""
            // This relies on verify having refused a vendor without a category.
            params["category"] = category!!.id
        }
        // A local copy, so getByteData on Volley's thread reads the picture chosen when the update
        // was tapped.
        val image = picture

        // Multipart is used so the optional picture can go in the same request. The text fields
        // travel as text parts.
        val request = object : VolleyMultipartRequest(
                Request.Method.POST,
                WebService.ProfileUpdate,
                Response.Listener<NetworkResponse> { response ->
                    val resultResponse = String(response.data)
                    Util.printBigLogcat(this.javaClass.name, resultResponse)
                    // This is set only after the session is rewritten. A failure status or a parse
                    // error keeps the screen open with its toast.
                    var updated = false
                    try {
                        val jsonObject = JSONObject(resultResponse)
                        // The server message is shown for success and failure alike. A missing
                        // "message" or "status" throws into the catch and shows swr instead.
                        Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_LONG).show()
                        if (jsonObject.getString("status") == "success") {
                            val userDetail = jsonObject.getJSONObject("userDetail").toString()
                            val sessionManager = SessionManager(this)
                            if (type == "vendor") {
                                val vendor = Gson().fromJson(userDetail, Vendor::class.java)
                                // isSocial is carried over from the session read before the
                                // request, so the new model keeps the old sign-in kind.
                                vendor.isSocial = session.isSocial
                                // createSession takes either model. type decides whether
                                // userDetail is parsed as a Vendor or a User.
                                sessionManager.createSession(vendor)
                            } else {
                                val userModel = Gson().fromJson(userDetail, User::class.java)
                                userModel.isSocial = session.isSocial
                                sessionManager.createSession(userModel)
                            }
                            // The drawer header shows the session's name and picture.
                            Home_Activity.activity?.updateView()
                            updated = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(applicationContext, R.string.swr, Toast.LENGTH_LONG).show()
                    }
                    // The dialog is dismissed before onBackPressed closes the activity.
                    progressDialog.dismiss()
                    if (updated) onBackPressed()
                },
                Response.ErrorListener {
                    progressDialog.dismiss()
                    Toast.makeText(applicationContext, R.string.swr, Toast.LENGTH_LONG).show()
                }) {
            override fun getParams(): Map<String, String> {
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // The token comes from the session read before the request, not at send time.
                headers["authToken"] = session.authToken
                return headers
            }

            override fun getByteData(): Map<String, VolleyMultipartRequest.DataPart> {
                val data = HashMap<String, VolleyMultipartRequest.DataPart>()
                if (image != null)
                    // The whole file is read into memory on Volley's thread. It is sent under its
                    // own file name and declared as image/jpeg.
                    data["image"] = VolleyMultipartRequest.DataPart(image.name, image.readBytes(), "image/jpeg")
                return data
            }
        }
        // A 30 s timeout with 0 retries means a slow upload is not sent a second time. The error
        // listener fires instead.
        request.retryPolicy = DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    /**
     * The passwords are passed to the server as given. The server's message is shown whatever the
     * outcome, a response that cannot be parsed is only logged, and a network failure just closes
     * the dialog.
     */
    fun changePass(oldpass: String, newpass: String) {
        val pd = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        object : VolleyGetPost(this, this, WebService.change_pass, false) {
            override fun onVolleyResponse(response: String?) {
                Util.e("change password", response)
                pd.dismiss()
                try {
                    Toast.makeText(this@Edit_Profile_Activity, JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onVolleyError(error: VolleyError?) {
                Toast.makeText(this@Edit_Profile_Activity, R.string.swr, Toast.LENGTH_LONG).show()
                pd.dismiss()
            }

            override fun onNetError() {
                pd.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params["old_password"] = oldpass
                params["new_password"] = newpass
                return params
            }

            override fun setHeaders(headers: MutableMap<String, String>): MutableMap<String, String> {
                // The session is read again each time headers are built.
                headers["authToken"] = SessionManager(this@Edit_Profile_Activity).user.authToken
                return headers
            }
        }.execute()
    }

    /**
     * Runs without a progress dialog. An error shows swr, a network failure stays silent, and in
     * both cases list keeps its value.
     */
    fun getAllcategory() {
        object : VolleyGetPost(this, this, WebService.Get_Category, true) {
            override fun onVolleyResponse(response: String?) {
                try {
                    // Only the "category" array is parsed. On any failure the exception is logged
                    // and list is left unchanged.
                    list = Gson().fromJson(JSONObject(response).getJSONArray("category").toString(),
                            object : TypeToken<List<Category_Vendor>>() {}.type)
                } catch (e: Exception) {
                    Util.e(this@Edit_Profile_Activity.javaClass.simpleName, e.toString())
                }
            }

            override fun onVolleyError(error: VolleyError?) {
                Toast.makeText(this@Edit_Profile_Activity, R.string.swr, Toast.LENGTH_LONG).show()
            }

            override fun onNetError() {
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> = params

            override fun setHeaders(headers: MutableMap<String, String>): MutableMap<String, String> = headers
        }.execute()
    }

    /**
     * The category choice of Login_Activity, with the current category checked.
     */
    fun categoryPop() {
        if (list == null) {
            Toast.makeText(this, R.string.listnotfound, Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.pop_up_category_selection, null)
        val recyclerView = view.findViewById<ListView>(R.id.recycler_category)
        val button = view.findViewById<Button>(R.id.bn_done)
        // The current category goes to the adapter so it shows as checked. positon -1 means
        // nothing is checked.
        val list_adapter = Category_list_adapter(list!!, this, category)

        button.setOnClickListener {
            // Done with nothing checked keeps the dialog open.
            if (list_adapter.positon == -1) {
                Toast.makeText(this, R.string.categorye, Toast.LENGTH_LONG).show()
            } else {
                dialog.dismiss()
                // The checked entry replaces category and its name is shown. It is sent only when
                // the update runs.
                category = list_adapter.catlist[list_adapter.positon]
                tv_category.text = category!!.name
            }
        }
        recyclerView.adapter = list_adapter
        // requestWindowFeature has to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
    }
}
