/*
 * Shows one existing post, passed as JSON in the "post_data" extra, in an editable form, and
 * either sends the changed values to WebService.updatepost or, after a confirmation dialog, asks
 * WebService.delete_post to remove it. onCreate wires the click handlers. onPostCreate then fills
 * the budget, guest and currency spinners, parses the post into the form and starts the category
 * request. That request's response fills the category and event type spinners and, when
 * interested_count is not "0", disables the inputs and hides the submit button. The picked date
 * and time live in the day, month, year, hour and minute fields, with month 1-based and hour in
 * 24-hour form; the dialogs, verify and the request body all read them from there. The iscreate
 * field counts spinner callbacks to skip at start-up, and when set to -150 it tells onDestroy to
 * reload the post list after a successful update or delete.
 */
package com.galbera

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.VolleyError
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.CustomAlertDialog
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.Event_Type
import com.galbera.Models.Post
import com.galbera.Spinner_Adapter.New_Post_Adapter
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.interfaces.Type_Token

import java.sql.Time
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.activity_edit_post.*

import org.json.JSONObject

class Edit_Post_Activity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnTouchListener {
    /**
     * -1 means not yet picked, and datePicker and timeDialogue then start from the current date or
     * time. Once the post is parsed, its own values replace these.
     */
    var day: Int = -1
    /**
     * Calendar month from 1 to 12, unlike the zero-based month that Date and DatePickerDialog use;
     * every conversion between them adds or subtracts 1.
     */
    var month: Int = -1
    /**
     * Stored in 24-hour form, 0 to 23; onTimeSet turns it into 12-hour text only for display.
     */
    var hour: Int = -1
    var minute: Int = -1
    /**
     * Sent as the post's coordinates. They come from the post and change only when a place is
     * picked in the autocomplete fragment.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var year: Int = -1
    companion object {
        /**
         * Held in the companion, so the value is shared by every instance and outlives this
         * screen. onPostCreate sets it true only when interested_count is "0".
         */
        var isEdit: Boolean = true
    }

    /**
     * Category choices for spn_cat: a placeholder with id "-1" at index 0, then the server's
     * categories, so verify can reject position 0.
     */
    var list: MutableList<Category_Vendor>? = null
    /**
     * Event type choices for spn_type, built the same way with a "-1" placeholder first.
     */
    var list2: MutableList<Event_Type>? = null
    /**
     * Assigned in onPostCreate from the intent extra; the category response, verify's requests and
     * setSpinner calls all read it.
     */
    lateinit var post: Post

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_post)
        // Every listed view shares onClick, which dispatches on the view id.
        setClicks(iv_back, tv_dateselection, tv_timeselection, bn_submit, bn_update)


    }

    /**
     * Starts at 0 and counts the first two onItemSelected calls, which the handler ignores. The
     * value -150 has a separate meaning and is set only after a successful request.
     */
    var iscreate: Int = 0

    /**
     * Runs after onCreate, so the layout's views are already in place here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val ctx = this
        // arrG and adp are reused: first for the guest spinner, then for the lower budget list.
        // spn_from and spn_to get adapters built from two separate arrays.
        var arrG=resources.getStringArray(R.array.noof_guest).asList()
        var adp = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        spn_guest.adapter =adp

        arrG=resources.getStringArray(R.array.budget_from).asList()
        adp = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        arrG=resources.getStringArray(R.array.budget_to).asList()
        val adp2 = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        spn_from.adapter =adp
        spn_to.adapter =adp2
        // Only these three spinners report selections to onItemSelected; the guest, category and
        // type spinners have no selection listener.
        val arr = arrayListOf<Spinner>(spn_to, spn_from ,spn_currency)
        arr.forEach {
            it.onItemSelectedListener = this@Edit_Post_Activity
        }

        // Starts the category and event type request. Its response later reads post, which is
        // assigned further down in this method.
        getAllcategory()
        try {

            // The lookup and cast sit inside the try, so a missing fragment only prints the stack
            // trace and leaves the address as loaded from the post.
            val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
            autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
                override fun onPlaceSelected(place: Place) {
                    tv_address_selected.text = place.address.toString()
                    // latLng is forced non-null, so a place without coordinates throws here. Until
                    // a place is picked, latitude and longitude keep the post's own.
                    latitude = place.latLng!!.latitude
                    longitude = place.latLng!!.longitude

                }

                override fun onError(status: Status) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Touching any of these spinners hides the soft keyboard before the dropdown opens.
        arrayOf(spn_cat, spn_from, spn_to, spn_type, spn_guest).forEach {
            it.setOnTouchListener(this)
        }
        //currency.json

        val c_list = Gson().fromJson<ArrayList<Currency>>(Util.loadJSONFromAsset(ctx, "currency.json"),
                Type_Token.currency_list)
        // Currencies come from the bundled currency.json asset, parsed with the list type from
        // Type_Token. This adapter must exist before setSpinner selects the post's currency_code
        // below.
        spn_currency.adapter = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, c_list)
        try {
            // A missing or malformed extra throws here. The catch below only logs it, so post
            // stays unassigned and none of the fields are filled.
            post = Gson().fromJson<Post>(intent.getStringExtra("post_data"), Post::class.java)
            // interested_count is compared as a string: "0" means the post can be edited, and any
            // other value shows it as a read-only detail view.
            isEdit = post.interested_count == "0"
            if (post.interested_count != "0") {
                title_t.setText(R.string.t_detailpost)
            } else {
                title_t.setText(R.string.t_editpost)

            }
            Util.e("Post",post.toString())
            tv_dateselection.text = Util.convertDate( post.event_date)
            tv_address_selected.text = post.address
            et_contactelection.setText(post.contact_number)
            et_discription.setText(post.description)
            // The Date getters are offset: getMonth is zero-based, so 4 becomes month 5, and
            // getYear counts from 1900, so 125 becomes 2025.
            val date = Util.getDate( post.event_date)
            val time =Util.getTime(post.event_time)
            day = (date.date)
            month = (date.month+1)
             year = (date.year+1900)
             hour = (time.hours)
             minute = (time.minutes)

            // Rebuilt from the fields in the same unpadded year-month-day form that onDateSet
            // uses, replacing the text set from event_date above.
            tv_dateselection.text =Util.convertDate("$year-$month-$day")
             Util.setTimeinFormat(time.hours, time.minutes, tv_timeselection)
            // Category and event type are not set here. Their adapters exist only once the
            // category response arrives, and setSpinner is called for them there.
            setSpinner(post.budget_from, spn_from)
            setSpinner(post.budget_to, spn_to)
            setSpinner(post.guest_number, spn_guest)
            setSpinner(post.currency_code, spn_currency)
            // With "10000+" as the lower bound there is no upper bound, so spn_to is locked.
            spn_to.isEnabled =spn_from.selectedItem !="10000+"
            latitude = post.latitude.toDouble()
            longitude = post.longitude.toDouble()
        } catch (e: Exception) {
            Util.e("Post",e.toString())
        }


    }
    @Suppress("UNCHECKED_CAST")
    fun setSpinner(value : String, spn: Spinner){
        val adapter = spn.adapter as New_Post_Adapter
        var index =-1
        adapter.list.forEach {
            index++
            if (it is String && it == value ) {
                spn.setSelection(index)
                return
            }else if (it is Category_Vendor && it.id == value ) {
                spn.setSelection(index)
                return
            } else if (it is  Event_Type && it.id == value ) {
                spn.setSelection(index)
                return
            } else if (it is Currency && it.code == value ) {
                spn.setSelection(index)
                return
            }
        }

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // ignore the selection callbacks fired while the spinners are being set up
        if (iscreate < 2) {
            iscreate++
            return
        }

        // Only spn_to and spn_from have branches; a currency selection passes through with no
        // effect.
        when (parent!!.id) {
            R.id.spn_to -> {
                // While from still shows its "From" entry, picking an upper bound is refused and
                // spn_to goes back to position 0.
                if (spn_from.selectedItem.toString() == "From") {
                    Toast.makeText(this, R.string.select_from_first, Toast.LENGTH_SHORT).show()
                    spn_to.setSelection(0)
                    return
                } else if (spn_from.selectedItemPosition > position)
                    return
            }
            R.id.spn_from ->{
                // Choosing "10000+" clears and locks the upper bound. Any other choice unlocks it,
                // unless the post is read-only (a late set-up callback must not unlock it).
                if (spn_from.selectedItem =="10000+"){
                    spn_to.setSelection(0)
                    spn_to.isEnabled =false
                }else spn_to.isEnabled =spn_from.isEnabled
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onDestroy() {
        // -150 marks a successful update or delete: reload the post list
        if (iscreate == -150)
            // Home_Activity.activity is forced non-null, so the static reference must be set while
            // this screen is open.
            Home_Activity.activity!!.replaceFragmentLoss(My_Post_Fragment())
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> onBackPressed()
            // The stored date and time are passed in, so the dialogs open on the current choice.
            R.id.tv_dateselection -> datePicker(day, month, year)
            R.id.tv_timeselection -> timeDialogue(hour, minute)
            // bn_submit sends the update only after verify passes; bn_update opens the delete
            // confirmation.
            R.id.bn_submit -> if (verify()) newPost()
            R.id.bn_update -> deleteAlert()
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        hideKeyBoard()
        // Returning false leaves the event unconsumed, so the spinner still opens normally.
        return false
    }

    fun setClicks(vararg views: View) {
        for (item in views) {
            item.setOnClickListener(this)

        }
    }

    /**
     * Fetches categories and event types in one request and builds both spinners from the
     * "category" and "event_type" arrays of the response. Without a connection it only shows a
     * toast, and neither spinner gets an adapter.
     */
    fun getAllcategory() {
        if (Util.isConnectingToInternet(this)) {
            // The progress dialog can't be cancelled by the user; every callback below dismisses
            // it.
            val pd = CusDialogProg(this@Edit_Post_Activity, R.layout.custom_progress_dialog_layout)
            pd.setCancelable(false)
            pd.setCanceledOnTouchOutside(false)
            pd.show()
            val volleyGetPost = object : VolleyGetPost(this@Edit_Post_Activity, this@Edit_Post_Activity, WebService.Get_Category, true) {
                override fun onVolleyResponse(response: String?) {
                    try {
                        Util.e(this@Edit_Post_Activity.javaClass.simpleName, response)
                        val obj = JSONObject(response)
                        val catListType = object : TypeToken<List<Category_Vendor>>() {
                        }.type
                        // The placeholder is added first, so position 0 stays the entry that
                        // verify rejects.
                        list = ArrayList<Category_Vendor>()
                        list!!.add(Category_Vendor().apply {
                            id = "-1"
                            name = this@Edit_Post_Activity.resources.getString(R.string.selcat_mp)
                        })
                        val catList = Gson().fromJson<List<Category_Vendor>>(obj.getJSONArray("category").toString(), catListType)
                        catList.listIterator().forEach {
                            list!!.add(it)
                        }
                        // A post with interested users becomes read-only: the inputs are disabled,
                        // and the calendar and time icons, the address frame and the submit button
                        // are hidden. bn_update stays visible.
                        if (post.interested_count != "0") {
                            title_t.setText(R.string.t_detailpost)
                            spn_cat.isEnabled = false
                            spn_guest.isEnabled = false
                            tv_dateselection.isEnabled = false
                            imgCalender.visibility = View.GONE
                            tv_timeselection.isEnabled = false
                            imgTime.visibility = View.GONE
                            et_contactelection.isEnabled = false
                            spn_currency.isEnabled = false
                            spn_from.isEnabled = false
                            spn_to.isEnabled = false
                            tv_address_selected.isEnabled = false
                            frm_address.visibility =View.GONE
                            spn_type.isEnabled =false
                            et_discription.isEnabled =false
                            viewSpace.visibility =View.GONE
                            bn_submit.visibility =View.GONE
                        }
                        val catAdapter = New_Post_Adapter(this@Edit_Post_Activity, R.layout.mypost_spn_drop_down, list!!)
                        spn_cat.adapter = catAdapter
                        val typeListType = object : TypeToken<List<Event_Type>>() {
                        }.type
                        list2 = ArrayList<Event_Type>()
                        list2!!.add(Event_Type().apply {
                            id = "-1"
                            event_name = this@Edit_Post_Activity.resources.getString(R.string.selectevent_mp)
                        })

                        val typeList = Gson().fromJson<List<Event_Type>>(obj.getJSONArray("event_type").toString(), typeListType)
                        typeList.listIterator().forEach {
                            list2!!.add(it)
                        }
                        val typeAdapter = New_Post_Adapter(this@Edit_Post_Activity, R.layout.mypost_spn_drop_down, list2!!)
                        pd.dismiss()
                        spn_type.adapter = typeAdapter
                        // Runs after both adapters are attached, because setSpinner reads each
                        // spinner's adapter list.
                        setSpinner(post.catId, spn_cat)
                        setSpinner(post.eventId, spn_type)
                    } catch (e: Exception) {
                        Util.e(this@Edit_Post_Activity.javaClass.simpleName, e.toString())
                        pd.dismiss()
                    }
                }

                override fun onVolleyError(error: VolleyError?) {
                    Toast.makeText(this@Edit_Post_Activity, R.string.swr, Toast.LENGTH_LONG).show()
                    pd.dismiss()
                }

                override fun onNetError() {
                    pd.dismiss()
                }

                // No parameters or headers are added; the map passed in is returned as is.
                override fun setParams(params: MutableMap<String, String>?): MutableMap<String, String> = params!!

                override fun setHeaders(params: MutableMap<String, String>?): MutableMap<String, String> = params!!
            }
            volleyGetPost.execute()
        } else {
            Toast.makeText(this, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the date dialog on the stored date, or on today while day is still -1. month is turned
     * back into the zero-based index the dialog expects, so a stored 5 opens on index 4.
     */
    internal fun datePicker(day: Int, month: Int, year: Int) {
        val calendar = GregorianCalendar.getInstance()
        val curYear = calendar.get(Calendar.YEAR)
        var curmonth = calendar.get(Calendar.MONTH)
        val curday = calendar.get(Calendar.DAY_OF_MONTH)
        var cday = day
        var cyear = year
        if (day != -1) {
            curmonth = month - 1
        } else {
            cday = curday
            cyear = curYear
        }
        val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme2, this, cyear, curmonth, cday)
        // Setting minDate one second in the past keeps today selectable while earlier days are
        // greyed out.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.window!!.setBackgroundDrawableResource(R.color.white)
        datePickerDialog.show()
    }

    /**
     * Stores the picked date only when it is not before today, then shows it through
     * Util.convertDate in unpadded year-month-day form.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The deprecated Date constructor takes years since 1900 and a zero-based month, which
        // matches the dialog's monthOfYear.
        val pickedDate = Date(year - 1900, monthOfYear, dayOfMonth)
        val todayStart = Date(System.currentTimeMillis() - 1000)
        todayStart.hours = 0
        todayStart.minutes = 0
        todayStart.seconds = 0
        Util.e("Tag", todayStart.toString() + " : " + view!!.minDate + " : " + pickedDate);
        // todayStart is today's midnight but keeps its milliseconds, so it can sit up to 999 ms past
        // midnight. The 5000 ms slack lets a picked today (pickedDate at 00:00:00.000) still pass. An
        // earlier day fails, and the pick is silently ignored.
        if (todayStart.time - (5000) <= pickedDate.time) {
            this.year = year
            this.month = monthOfYear + 1
            this.day = dayOfMonth
            tv_dateselection.text = Util.convertDate("${this.year}-${this.month}-${this.day}")
        }
    }

    /**
     * Opens the time dialog on the stored hour and minute, or on the current time of day while
     * hour is still -1. The 24-hour setting follows the device.
     */
    internal fun timeDialogue(hour: Int, minute: Int) {
        val currentTime = Time(System.currentTimeMillis())
        var chour = currentTime.hours
        var cminute = currentTime.minutes

        if (hour != -1) {
            chour = hour
            cminute = minute
        }
        val timePickerDialog = TimePickerDialog(this@Edit_Post_Activity, R.style.DialogTheme2, this, chour, cminute, DateFormat.is24HourFormat(this))
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog.updateTime(chour, cminute)
        timePickerDialog.show()

    }

    /**
     * Stores the 24-hour values and shows them as 12-hour text. hourOfDay 0 gives showHour 0 and
     * the text "12:MM AM"; 12 also gives showHour 0, shown as "12" with PM; 13 gives "01" PM; and
     * 22 gives "10" PM. A minute of 5 is padded to "05".
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        this@Edit_Post_Activity.hour = hourOfDay
        this@Edit_Post_Activity.minute = minute
        val time_format = if (hour > 11) " PM" else " AM"
        val showHour = if (hour > 11) hour - 12 else hour
        val hourText = if (showHour < 10) if (showHour != 0) "0" + showHour else 12 else showHour
        tv_timeselection!!.text = StringBuilder().append(hourText).append(":").append(if (this@Edit_Post_Activity.minute < 10) "0" + this@Edit_Post_Activity.minute else this@Edit_Post_Activity.minute).append(time_format).toString()

    }

    /**
     * True when the lower-cased text contains "select", "from" or "to" anywhere as a substring.
     */
    fun isHint(txt: String): Boolean = if (txt.lowercase().contains("select")) true else txt.lowercase().contains("from") || txt.lowercase().contains("to")

    /**
     * Checks the form from top to bottom and stops at the first failure, showing its message.
     * Position 0 of each spinner counts as no choice.
     */
    fun verify(): Boolean {
        if (spn_cat.selectedItemPosition == 0) {
            toast(R.string.cat_a)
            return false
        } else if (spn_guest.selectedItemPosition == 0) {
            toast(R.string.guest_a)
            return false
        } else if (tv_dateselection.text.toString().isBlank()) {
            toast(R.string.eventdate_a)
            return false
        } else if (tv_timeselection.text.toString().isBlank()) {
            toast(R.string.eventtime_a)
            return false
        } else if (Date(year - 1900,month-1,day,hour,minute) < Date(System.currentTimeMillis())) {
            toast(R.string.datetime_a)
            return false
        }  else if (!PatternCheck.getInstance().check(PatternCheck.CONTACT, et_contactelection.text.toString().trim())) {
            Toast.makeText(this, R.string.contact_invalid, Toast.LENGTH_SHORT).show()
            return false
        } else if (spn_currency.selectedItemPosition == 0) {
            toast(R.string.currency_a)
            return false
        } else if (spn_from.selectedItemPosition == 0) {
            toast(R.string.budget_a)
            return false
        } else if (spn_to.selectedItemPosition == 0 && spn_from.selectedItem !="10000+") {
            toast(R.string.budget_a)
            return false
        } else if (spn_from.selectedItemPosition >= spn_to.selectedItemPosition && spn_from.selectedItem !="10000+") {
            toast(R.string.budgetto_a)
            return false
        } else if (tv_address_selected.text.isBlank()) {
            toast(R.string.address_a)
            return false
        } else if (spn_type.selectedItemPosition == 0) {
            toast(R.string.event_type_a)
            return false
        } else if (et_discription.text.toString().isBlank()) {
            toast(R.string.discrio_a)
            return false
        }
        return true
    }

    /**
     * Sends the whole form to WebService.updatepost with the user's authToken header. The server's
     * message is shown, and a "success" status sets iscreate to -150 and leaves the screen, so
     * onDestroy reloads the post list.
     */
    fun newPost() {
        val pd = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        val volleyGetPost = object : VolleyGetPost(this, this, WebService.updatepost, false) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Response", response)
                // The dialog is dismissed before parsing, so a malformed response still closes it
                // and only prints the stack trace.
                pd.dismiss()
                try {
                    val obj = JSONObject(response)
                    toast(obj.getString("message"))

                    if (obj.getString("status") == "success") {
                        iscreate = -150
                        onBackPressed()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error New post", error.toString())
                toast(R.string.swr)
                pd.dismiss()
            }

            override fun onNetError() {
                pd.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params.put("post_id", post.id)
                // These casts rely on verify having run first: the spinners then hold
                // Category_Vendor, Event_Type and Currency items past their placeholders.
                params.put("event_category", (spn_cat.selectedItem as Category_Vendor).id)
                params.put("guest_number", spn_guest.selectedItem.toString())
                // The date is sent unpadded, so month 5 and day 7 go out as 5 and 7. The time is
                // zero-padded: hour 9 and minute 5 become "09:05:00".
                params.put("event_date", "$year-$month-$day")
                params.put("event_time", "${if (hour < 10 ) "0$hour" else hour.toString()}:${if (this@Edit_Post_Activity.minute < 10 ) "0${this@Edit_Post_Activity.minute}" else this@Edit_Post_Activity.minute.toString()}:00")
                params.put("contact_number", et_contactelection.text.toString())
                params.put("budget_from", spn_from.selectedItem.toString())
                // An open-ended "10000+" budget sends an empty budget_to.
                params.put("budget_to", if (spn_from.selectedItem !="10000+") spn_to.selectedItem.toString() else "")
                params.put("address", tv_address_selected.text.toString())
                params.put("event_type", (spn_type.selectedItem as Event_Type).id)
                params.put("description", et_discription.text.toString())
                params.put("latitude", latitude.toString())
                params.put("longitude", longitude.toString())
                params.put("currency_code", (spn_currency.selectedItem as Currency).code)
                params.put("currency_symbol", (spn_currency.selectedItem as Currency).symbol)
                Util.e("values", params.toString())
                return params
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val user = SessionManager(this@Edit_Post_Activity).user
                params.put("authToken", user.authToken)
                return params
            }
        }
        volleyGetPost.execute()
    }

    /**
     * Asks for confirmation first: the left button starts deletePost and closes the dialog, and
     * the right one only closes it.
     */
    fun deleteAlert(){
        val alert =object : CustomAlertDialog(this@Edit_Post_Activity){
            override fun leftButtonClick() {
                deletePost()
                dismiss()
            }

            override fun rightButtonClick() {
                dismiss()
            }

        }
        alert.setMessage(R.string.delete_a)
        alert.show()
    }
    /**
     * Asks WebService.delete_post to remove the post by its id alone, with the same authToken
     * header as the update. The message is toasted only when it isn't blank. A "success" status
     * sets iscreate to -150 and leaves the screen, so the list reloads.
     */
    fun deletePost() {
        val pd = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        val volleyGetPost = object : VolleyGetPost(this, this, WebService.delete_post, false) {
            override fun onVolleyResponse(response: String?) {
                Util.e("Response", response)
                pd.dismiss()
                try {
                    val obj = JSONObject(response)
                    if(!obj.getString("message").isBlank())
                        toast(obj.getString("message"))
                    if (obj.getString("status") == "success") {
                        iscreate = -150
                        onBackPressed()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onVolleyError(error: VolleyError?) {
                Util.e("error New post", error.toString())
                toast(R.string.swr)
                pd.dismiss()
            }

            override fun onNetError() {
                pd.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params.put("post_id", post.id)
                Util.e("values", params.toString())
                return params
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val user = SessionManager(this@Edit_Post_Activity).user
                params.put("authToken", user.authToken)
                return params
            }
        }
        volleyGetPost.execute()
    }

    /**
     * With no focused view the !! throws and the empty catch swallows it, so the call then does
     * nothing.
     */
    fun hideKeyBoard() {
        try {
            val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }
    }

    /**
     * Shows text supplied at run time, such as a server message; the overload below takes a string
     * resource and defaults to R.string.swr.
     */
    fun toast(msg: String? = null) {
        Toast.makeText(this@Edit_Post_Activity, msg, Toast.LENGTH_SHORT).show()
    }

    fun toast(resId: Int = R.string.swr) {
        Toast.makeText(this@Edit_Post_Activity, resId, Toast.LENGTH_SHORT).show()
    }
}
