/*
 * Drives the sign-in screen for both customers and vendors, chosen by the "userType" extra,
 * offering email/password login and a Facebook login that registers through the server. A
 * successful server reply becomes a stored session, and the app moves to Home_Activity with a
 * cleared task. A vendor without a category is first shown a category picker, and the chosen
 * category resends the request. Meanwhile the activity resolves the device position: permission
 * request, then last known location, then live updates with a settings check, with onResume and
 * onPause starting and stopping those updates. The coordinates go into Galbera.LATITUDE/LONGITUDE
 * and a reverse-geocoded address into the address field, which must be filled before Facebook
 * login may start.
 */
package com.galbera

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Adapter.Category_list_adapter
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.vollyemultipart.VolleyMultipartRequest
import com.galbera.Helper.vollyemultipart.VolleySingleton
import com.galbera.Helper.WebService
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Vendor
import com.galbera.Utils.Constants
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost

import java.util.Arrays
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the one click listener for the views registered through setClicks; onClick dispatches on
 * the view id.
 */
class Login_Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created only when facebooklogin runs, so it stays uninitialized for email login;
     * onActivityResult checks isInitialized before forwarding to it.
     */
    internal lateinit var callbackManager: CallbackManager
    /**
     * Set only in onGpsAutomatic; while it is null, onResume does not restart location updates.
     */
    var locationRequest: LocationRequest? = null
    var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Reverse-geocoded address, empty until the first location arrives. setLatLng fills it only
     * while it is empty, so later locations do not replace it. Facebook login refuses to start
     * while it is blank.
     */
    var address: String = ""
    /**
     * Either "user" or "vendor", copied from the launching intent; it picks the remembered
     * credentials, the session model and whether a category is needed.
     */
    lateinit var type: String
    /**
     * Vendor categories loaded by getAllcategory. It stays null for customers or when loading
     * fails; in that case categoryPop refuses to open and sign-up receives the JSON text null.
     */
    var list: List<Category_Vendor>? = null

    /**
     * Receives the periodic updates started in onGpsAutomatic and onResume; an empty batch is
     * ignored.
     */
    internal var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {

            val locationList = locationResult.locations
            if (locationList.size > 0) {
                //The last location in the list is the newest
                val location = locationList[locationList.size - 1]

                // Updates the shared coordinates every time, but sets the address only on the
                // first location.
                setLatLng(location)

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FacebookSdk.sdkInitialize(applicationContext)
         FacebookSdk.setIsDebugEnabled(true);
        // Clears the entry transition and applies fade_out, matching onBackPressed.
        overridePendingTransition(0, R.anim.fade_out)
        setContentView(R.layout.activity_login)
        // The intent must carry "userType"; without it the !! throws and the activity fails to
        // start.
        this.type = intent.getStringExtra("userType")!!
        setClicks(
            bn_login,
            bn_fb_login,
            lr_signup,
            tv_forget_pass,
            iv_back
        )
        val sessionManager = SessionManager(this)
        // Remembered credentials are kept in separate slots per type, so the user slot is read
        // only for customers and the vendor slot below only for vendors.
        if (sessionManager.isRember()) {
            if (type == "user") {
                et_email.setText(sessionManager.getRemberd()[0])
                et_pass.setText(sessionManager.getRemberd()[1])
                checkBox.isChecked = true
            }
        }
        if (type == "vendor") {
            // Vendors load categories at once so that the sign-up screen and the category popup
            // have a list to show.
            getAllcategory()
            if (sessionManager.isRember_Vendor()) {
                et_email.setText(sessionManager.getRemberd_Vendor()[0])
                et_pass.setText(sessionManager.getRemberd_Vendor()[1])
                checkBox.isChecked = true
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonDrawable(R.drawable.check_box_selector_login)
        }
        checkBox.typeface = ResourcesCompat.getFont(this, R.font.proxima_nova_regular)

        // address is still empty here, so with permission granted the location is fetched. Without
        // permission, checkLocationPermission has already asked for it, and an earlier stored
        // position is geocoded instead if it is nonzero. For example, a LATITUDE of 0.0 counts as
        // no position and leaves address empty.
        if (checkLocationPermission() && address.isBlank()) {
            updateLocation()
        } else if(!(Galbera.LATITUDE==0.0)) {
            address = getAddressFromLatLng(Galbera.LATITUDE,Galbera.LONGITUDE)
        }
    }

    /**
     * Returns whether fine location is granted. When it is not, it also starts the system
     * permission request, whose answer arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_LOCATION.
     */
    fun checkLocationPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this@Login_Activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                Constants.MY_PERMISSIONS_REQUEST_LOCATION
            )

            false
        } else
            true

    }

    fun setClicks(vararg views: View) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // v is taken as non-null; only the five views passed to setClicks reach this handler.
        when (v!!.id) {
            R.id.lr_signup -> {
                val intent = Intent(this, SignUP_Activity::class.java)
                intent.putExtra("userType", type)
                // The category list travels as JSON text; for customers, or for vendors whose load
                // failed, list is null and Gson writes null.
                intent.putExtra("list", Gson().toJson(list))
                startActivity(intent)

            }
            R.id.tv_forget_pass -> {
                startActivity(Intent(this, Forget_pass_Activity::class.java))

            }
            R.id.iv_back -> {
                onBackPressed()

            }

            R.id.bn_login -> {
                // Only a form that passes verify reaches the server. The dialog is non-cancelable,
                // so it stays up until login dismisses it.
                if (verify()) {

                    val user = User()
                    user.email = et_email.text.toString()
                    user.password = et_pass.text.toString()
                    user.userType = type

                    val progressDialog = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
                    progressDialog.setCancelable(false)
                    progressDialog.setCanceledOnTouchOutside(false)
                    progressDialog.show()

                    // false selects the Login endpoint and the email/password parameter set.
                    login(user, false, progressDialog)
                }
            }
            R.id.bn_fb_login -> {
                // Facebook login needs a geocoded address, because the registration request sends
                // the address and coordinates.
                if(!address.isBlank())
                facebooklogin() else{
                    Toast.makeText(applicationContext,"No location found.",Toast.LENGTH_LONG).show()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Results can also come from the location settings dialog before any Facebook login
        if (::callbackManager.isInitialized) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Checks in order: email present, email pattern, password present, password pattern. The first
     * failure shows its own message and stops, so one tap shows at most one toast.
     */
    fun verify(): Boolean {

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

        return true
    }

    /**
     * Posts either a login or a Facebook registration and handles the reply. The caller shows the
     * progress dialog, and this method closes it on no connectivity, on network error and after
     * handling any reply. On success the session is built from userDetail and the task is replaced
     * by Home_Activity. For a vendor without a category, the dialog closes and categoryPop opens
     * so the request can be resent with a category.
     */
    fun login(user: User, facebooklogin: Boolean, progressDialog: CusDialogProg) {

        if (Util.isConnectingToInternet(this)) {
            // facebooklogin picks the endpoint, Registration for the social path and Login
            // otherwise; the same flag picks the parameter set in getParams.
            val request =
                object : VolleyMultipartRequest(
                    Request.Method.POST,
                    if (facebooklogin) WebService.Registration else WebService.Login,
                    Response.Listener<NetworkResponse> { response ->
                        val resultResponse = String(response.data)
                        Util.printBigLogcat(this.javaClass.name, resultResponse)


                        try {

                            val jsonObject = JSONObject(resultResponse)

                            // Any status other than "success" shows the server's message. A
                            // missing status or message throws and ends in the generic error
                            // toast.
                            when (jsonObject.getString("status")) {

                                "success" -> {
                                    if (type == "user") {
                                        val userModel = Gson().fromJson(
                                            jsonObject.getJSONObject("userDetail").toString(),
                                            com.galbera.Models.User::class.java
                                        )
                                        // The stored model records whether this sign-in came
                                        // through Facebook.
                                        userModel.isSocial = facebooklogin
                                        // The checkbox state is passed with the typed email and
                                        // password, which onCreate reads back for the remember-me
                                        // fill. For Facebook login these are the profile email and
                                        // an empty password.
                                        SessionManager(this).createSession(
                                            userModel,
                                            checkBox.isChecked,
                                            user.email,
                                            user.password
                                        )
                                        val intent = Intent(this, Home_Activity::class.java)
                                        // NEW_TASK with CLEAR_TASK drops this screen and any
                                        // earlier ones, so Back from Home does not return here.
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                        finish()
                                    } else {

                                        // A "social_reg" message code means the server wants this
                                        // vendor to choose a category. The picker opens with the
                                        // same user object, and its choice runs login again.
                                        if (jsonObject.has("messageCode") && jsonObject.getString("messageCode") == "social_reg") {
                                            progressDialog.dismiss()
                                            Toast.makeText(this,R.string.categorye, Toast.LENGTH_SHORT).show()
                                            categoryPop(user)
                                        } else {

                                            val category = jsonObject.getJSONObject(
                                                "userDetail"
                                            ).getString("category")

                                            // A vendor with an empty category is not signed in;
                                            // the picker is shown instead. Picking a category
                                            // resends the request as a Facebook registration, even
                                            // when the first attempt was an email login.
                                            if (category.isNotBlank()) {
                                                val vendor = Gson().fromJson(
                                                    jsonObject.getJSONObject("userDetail").toString(),
                                                    Vendor::class.java
                                                )
                                                vendor.isSocial = facebooklogin
                                                SessionManager(this).createSession(
                                                    vendor,
                                                    checkBox.isChecked,
                                                    user.email,
                                                    user.password
                                                )
                                                val intent = Intent(this, Home_Activity::class.java)
                                                intent.flags =
                                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                startActivity(intent)
                                                finish()
                                            } else {
                                                progressDialog.dismiss()
                                                Toast.makeText(
                                                    this,
                                                    R.string.categorye,
                                                    Toast.LENGTH_SHORT
                                                ).show()

                                                categoryPop(user)

                                            }
                                        }

                                    }
                                }

                                else -> Toast.makeText(
                                    this,
                                    jsonObject.getString("message").trim(),
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(
                                applicationContext,
                                "Something went wrong",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        progressDialog.dismiss()


                    },
                    Response.ErrorListener {
                        progressDialog.dismiss()
                        Toast.makeText(
                            applicationContext,
                            "Something went wrong",
                            Toast.LENGTH_LONG
                        ).show()
                    }) {
                    // Builds the form fields at send time. The Facebook path sends the whole
                    // profile with address and coordinates. The password path sends only
                    // credentials, type and device data.
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()

                        if (facebooklogin) {
                            params["userName"] = user.userName
                            params["fullName"] = user.fullName
                            params["email"] = user.email
                            params["password"] = user.password
                            params["userType"] = user.userType
                            params["contactNumber"] = user.contactNumber
                            params["deviceType"] = "1"
                            // A missing push token becomes an empty string, since the map holds
                            // only non-null strings.
                            var refreshedToken = FirebaseInstanceId.getInstance().token ?: ""
                            params["deviceToken"] = refreshedToken
                            params["countryCode"] = "+254"
                            params["contact"] = ""
                            params["socialId"] = user.socialId
                            params["socialType"] = user.socialType
                            params["image"] = user.userimage
                            // category is added only once set, so a vendor's first registration
                            // goes out without it.
                            if (user.category != null)
                                params["category"] = user.category + ""
                            params["address"] = user.address
                            params["latitude"] = user.latitude
                            params["longitude"] = user.longitude

                        } else {
                            params["email"] = user.email
                            params["password"] = user.password
                            params["userType"] = this@Login_Activity.type



                            params.put("deviceType", "1")
                            var refreshedToken = FirebaseInstanceId.getInstance().token ?: ""
                            params["deviceToken"] = refreshedToken

                        }

                        // Password and device token are removed from the copy that is logged; the
                        // map actually sent still contains them.
                        Util.printBigLogcat(
                            this@Login_Activity.javaClass.name,
                            (params - "password" - "deviceToken").toString()
                        )

                        return params
                    }


                }

            // A 30 second timeout with zero retries, so a slow login fails once instead of being
            // posted again.
            request.retryPolicy = DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )

            VolleySingleton.getInstance(this).addToRequestQueue(request)
        } else {
            // Without connectivity no request is made, and the caller's dialog is closed here.
            progressDialog.dismiss()

            Toast.makeText(
                applicationContext,
                "Please Check internet connection.!",
                Toast.LENGTH_LONG
            ).show()
        }

    }

    /**
     * Starts the Facebook login flow. On success it loads the profile with a Graph me request and
     * hands a filled User to login as a registration. The login result reaches the registered
     * callback through onActivityResult, which forwards it to callbackManager.
     */
    fun facebooklogin() {
        if (Util.isConnectingToInternet(applicationContext)) {
            // Clearing any previous Facebook session makes the SDK prompt again instead of reusing
            // the last account.
            LoginManager.getInstance().logOut()

            LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList(
                    "public_profile", "email", "user_birthday", "user_friends"
                )
            )

            // A new CallbackManager is made for each attempt, and once it exists onActivityResult
            // starts forwarding to it.
            callbackManager = CallbackManager.Factory.create()

            LoginManager.getInstance().registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {

                    override fun onSuccess(loginResult: LoginResult) {

                        // The dialog is created before the profile call and passed on to login,
                        // which closes it.
                        val progressDialog = CusDialogProg(
                            this@Login_Activity,
                            R.layout.custom_progress_dialog_layout
                        )
                        progressDialog.setCancelable(false)
                        progressDialog.setCanceledOnTouchOutside(false)
                        progressDialog.show()
                        Util.e(javaClass.name, "FACEBOOK" + loginResult.toString())
                        val request = GraphRequest.newMeRequest(
                            loginResult.accessToken
                        ) { `object`, response ->
                            Util.e(javaClass.name, "login result" + `object`.toString() + response.toString())
                            try {
                                val `object` = `object`!!
                                val email: String

                                // A profile without an email gets one built from the Facebook id,
                                // so the email parameter is never empty.
                                email = try {
                                    `object`.getString("email")
                                } catch (e: Exception) {
                                    "${`object`.getString("id")}.scenekey@fb.com"
                                }

                                val id = `object`.getString("id")

                                val fullName = `object`.getString("name")

                                // gender and age_range are read with throwing getters, so a
                                // profile missing either one raises JSONException and ends in the
                                // error toast without calling login.
                                val gender = `object`.getString("gender")

                                val agerange = `object`.getJSONObject("age_range")

                                // The profile picture address is built from the id and sent as the
                                // image parameter.
                                val image_url = "https://graph.facebook.com/$id/picture?type=large"

                                Util.e("image", image_url)
                                Util.e("response", response.toString())
                                Util.e("Email", email)
                                Util.e("ID", id)
                                Util.e("Name", fullName)
                                Util.e("Fb Image", image_url)
                                try {

                                    // Birthday is only logged, and its absence is ignored.
                                    Util.e("Fb BirthDay",`object`.getString("birthday"))
                                }catch (ignored : java.lang.Exception){

                                }


                                val user: User = User()
                                user.email = email
                                user.socialId = id
                                user.fullName = fullName
                                user.userimage = image_url
                                user.userName = fullName
                                user.socialType = "facebook"
                                user.userType = type
                                // Address and coordinates come from the location flow; the check
                                // in onClick ensures address is not blank.
                                user.address = address
                                user.latitude = Galbera.LATITUDE.toString()
                                user.longitude = Galbera.LONGITUDE.toString()

                                login(user, true, progressDialog)

                            } catch (e: JSONException) {
                                Toast.makeText(
                                    this@Login_Activity,
                                    "Facebooklogin :something went wrong",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                        val parameters = Bundle()
                        // The fields asked of the Graph API; email may still be missing, hence the
                        // fallback above.
                        parameters.putString(
                            "fields",
                            "id,name,email,gender,age_range,location"
                        )
                        request.parameters = parameters
                        request.executeAsync()
                    }


                    override fun onCancel() {
                        Toast.makeText(this@Login_Activity, "Cancelled by User", Toast.LENGTH_LONG)
                            .show()
                    }

                    override fun onError(exception: FacebookException) {
                        Log.e("Facebook", "Error" + exception)
                        Toast.makeText(
                            this@Login_Activity,
                            "Facebooklogin :something went wrong",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        } else {
            Toast.makeText(this, "Plese connect to inernet", Toast.LENGTH_SHORT).show()

        }

    }

    /**
     * Loads vendor categories into list. The dialog closes on success, on a parse failure, on a
     * network error and when VolleyGetPost reports no network. A parse failure leaves list
     * unchanged.
     */
    fun getAllcategory() {

        if (Util.isConnectingToInternet(this)) {
            val progressDialog = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            object : VolleyGetPost(
                this,
                this,
                WebService.Get_Category,
                true
            ) {
                override fun onVolleyResponse(response: String?) {
                    try {
                        Util.e(this@Login_Activity.javaClass.simpleName, response)
                        val parentObject = JSONObject(response)
                        val listType =
                            object : TypeToken<List<Category_Vendor>>() {}.type

                        // Parses the "category" array with a TypeToken so Gson produces a
                        // List<Category_Vendor> rather than raw maps.
                        list = Gson().fromJson(
                            parentObject.getJSONArray("category").toString(),
                            listType
                        )


                        progressDialog.dismiss()

                    } catch (e: Exception) {
                        Util.e(
                            this@Login_Activity.javaClass.simpleName,
                            e.toString()
                        )
                        progressDialog.dismiss()

                    }

                }

                override fun onVolleyError(error: VolleyError?) {
                    Toast.makeText(this@Login_Activity, R.string.swr, Toast.LENGTH_LONG).show()
                    progressDialog.dismiss()
                }

                override fun onNetError() {
                    progressDialog.dismiss()
                }

                override fun setParams(params: Map<String, String>?): Map<String, String> {
                    return params!!
                }

                override fun setHeaders(params: Map<String, String>?): Map<String, String> {
                    return params!!
                }

            }.execute()
        } else {
            Toast.makeText(this,R.string.einternet,Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Shows a category picker over list. With a user, the dialog cannot be dismissed without a
     * choice, and the chosen category id is written into the user and sent through login as a
     * Facebook registration. With no user, a selection only closes the dialog.
     */
    fun categoryPop(user: User? = null) {
        if(list==null){
            Toast.makeText(this,R.string.listnotfound,Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.pop_up_category_selection, null)
        val recyclerView = view.findViewById<ListView>(R.id.recycler_category)
        val button = view.findViewById<Button>(R.id.bn_done)

        val list_adapter = Category_list_adapter(list!!, this)

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A positon of -1 means no row is selected, so Done keeps the dialog open and asks
                // for a choice.
                if (list_adapter.positon == -1) {
                    Toast.makeText(this@Login_Activity, R.string.categorye, Toast.LENGTH_LONG)
                        .show()
                } else {
                    dialog.dismiss()
                    // The adapter's own catlist is indexed by its selected position.
                    val catVendor = list_adapter.catlist[list_adapter.positon]

                    if (user != null) {
                        val progressDialog = CusDialogProg(
                            this@Login_Activity,
                            R.layout.custom_progress_dialog_layout
                        )
                        progressDialog.setCancelable(false)
                        progressDialog.setCanceledOnTouchOutside(false)
                        progressDialog.show()

                        user.category =catVendor.id
                        login(
                            user, true,
                            progressDialog
                        )
                    }

                }
            }
        })
        recyclerView.adapter = list_adapter
        if(user!=null){
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(view)
        dialog.show()

    }

    /**
     * Applies the same fade_out exit used in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * Used when no last known location exists. It builds a high-accuracy request every 3000 ms,
     * starts updates into mLocationCallback, and asks the settings client whether the device
     * settings allow it. If they do, it also reads the last location. If a change is needed, it
     * shows the system dialog, whose answer returns through onActivityResult with
     * REQUEST_CHECK_SETTINGS_GPS.
     */
    protected fun onGpsAutomatic() {
        if (ContextCompat.checkSelfPermission(
                this@Login_Activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationRequest = LocationRequest()
            locationRequest!!.interval = 3000
            locationRequest!!.fastestInterval = 3000
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest!!)
            builder.setAlwaysShow(true)
            builder.setNeedBle(true)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                this@Login_Activity
            )
            // Updates start before the settings check completes, so a location can arrive through
            // mLocationCallback whether or not the settings prompt appears.
            mFusedLocationClient?.requestLocationUpdates(
                locationRequest!!,
                mLocationCallback,
                Looper.myLooper()
            )
            LocationServices
                .getSettingsClient(this@Login_Activity)
                .checkLocationSettings(builder!!.build())
                .addOnCompleteListener { task ->
                    try {
                        // getResult throws ApiException when the settings do not satisfy the
                        // request, which moves control to the catch below.
                        val response = task.getResult(
                            ApiException::class.java
                        )
                        if (ContextCompat.checkSelfPermission(
                                this@Login_Activity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            if (mFusedLocationClient != null) {
                                val mLastLocation =
                                    mFusedLocationClient!!.lastLocation
                                if (mLastLocation != null) {
                                    mLastLocation.addOnSuccessListener(
                                        this@Login_Activity,
                                        object : OnSuccessListener<Location> {
                                            override fun onSuccess(location: Location?) {
                                                if (location != null) {
                                                    setLatLng(location)
                                                } else {
                                                    Util.e("Test", "Location not available")
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    } catch (ex: ApiException) {
                        // Only RESOLUTION_REQUIRED is acted on, by launching the resolution
                        // dialog; other status codes are dropped.
                        when (ex.statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                try {
                                    val resolvableApiException = ex as ResolvableApiException
                                    resolvableApiException.startResolutionForResult(
                                        (this@Login_Activity),
                                        Constants.REQUEST_CHECK_SETTINGS_GPS
                                    )
                                } catch (e: IntentSender.SendIntentException) {
                                    // Ignore the error.
                                } catch (e: ClassCastException) {
                                    // Ignore, should be an impossible error.
                                }
                        }
                    }
                }
        }
    }

    /**
     * Tries the last known location first and falls back to onGpsAutomatic for live updates when
     * there is none. Without fine or coarse permission it does nothing.
     */
    fun updateLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }


        if (mFusedLocationClient != null) {
            val mLastLocation = mFusedLocationClient!!.lastLocation
            if (mLastLocation != null) {
                mLastLocation.addOnSuccessListener(this, object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            setLatLng(location!!)
                        } else {
                            onGpsAutomatic()
                        }
                    }
                })
            }

        }

    }


    /**
     * Stores the location in the shared Galbera coordinates. The address is geocoded only while it
     * is still empty, so one lookup serves the screen.
     */
    protected fun setLatLng(location: Location) {
        Galbera.LATITUDE = location.latitude
        Galbera.LONGITUDE = location.longitude
        Util.e("Location", Galbera.LATITUDE.toString())
        if (address.length == 0) {
            address = getAddressFromLatLng(Galbera.LATITUDE, Galbera.LONGITUDE)
            Util.e("Location ", address)
        }
    }

    /**
     * Reverse-geocodes at most one result and returns its first address line. An empty list or any
     * exception yields an empty string, which keeps address blank and Facebook login blocked. Both
     * arguments must be non-null because of the !! operators.
     */
    fun getAddressFromLatLng(latitude: Double?, longitude: Double?): String {
        var result: String = ""
        val geocoder: Geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addressList = geocoder.getFromLocation(
                latitude!!,
                longitude!!, 1
            )
            if (addressList != null && addressList.size > 0) {
                val address = addressList.get(0)
                result = address.getAddressLine(0)
                val locality = address.getLocality()
                val city = address.getAdminArea()
                val countryName = address.getCountryName()

            }
        } catch (e: java.lang.Exception) {
            result = ""
        }


        return result
    }

    /**
     * Restarts live updates only if onGpsAutomatic has built locationRequest; until then the elvis
     * return leaves updates off. Without permission nothing happens.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        }
        mFusedLocationClient?.requestLocationUpdates(
            locationRequest ?: return,
            mLocationCallback,
            Looper.myLooper()
        )
    }

    /**
     * Stops updates while the screen is in the background. The client is created if needed so that
     * removal can be called every time.
     */
    override fun onPause() {
        super.onPause()

        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                this@Login_Activity
            )
        }
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)


    }

    /**
     * Request payload filled either from the login form or from the Facebook profile, and read by
     * getParams in login. Every field except deviceToken and category has a non-null default.
     * category stays null until categoryPop sets it, and only then is it added to the registration
     * parameters.
     */
    class User {
        var userName: String = ""
        var fullName: String = ""
        var email: String
        var password: String = ""
        var userType: String = ""
        var countryCode: String = ""
        var contactNumber: String = ""
        var deviceType: String = "1"
        var deviceToken: String? = null
        var socialId: String = ""
        var socialType: String = ""
        var userimage: String = ""
        var address: String = ""
        var latitude: String = ""
        var longitude: String = ""
        var category: String? = null

        constructor() {
            email = ""
        }
    }


    /**
     * Handles the answer to checkLocationPermission: a grant starts updateLocation, a denial shows
     * a message, and an empty result from a cancelled request does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Constants.MY_PERMISSIONS_REQUEST_LOCATION -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                ) {
                    if ((grantResults[0]
                                == PackageManager.PERMISSION_GRANTED)
                    ) {

                        updateLocation()
                    } else {
                        Toast.makeText(this, "Location permission deny by user", Toast.LENGTH_SHORT)
                            .show()
                    }
                    return
                }
            }
        }
    }

}
