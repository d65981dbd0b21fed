/*
 * onCreate binds the views and sets the shared Edit_Post_Activity.isEdit flag. onPostCreate fills
 * the guest, budget and currency spinners from resources and the currency asset, attaches the
 * selection and touch listeners, starts the category fetch and sets up place search. The date and
 * time pickers store their values in fields that verify checks in a fixed order before newPost
 * hands the activity to NewPostVolley. When iscreate is -150, onDestroy switches the home screen
 * to the user's posts.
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
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.gson.Gson
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.WebService
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.Event_Type
import com.galbera.Spinner_Adapter.New_Post_Adapter
import com.galbera.Utils.PatternCheck
import com.galbera.Utils.Util
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.interfaces.Type_Token

import java.sql.Time
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar


/**
 * Screen for creating a post: the form of Edit_Post_Activity with nothing loaded. Categories and
 * event types come through GetAllCategoryVolley, the post goes out through NewPostVolley. A date or
 * time field still at -1 means nothing has been chosen yet.
 */
class New_Post_Activity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnTouchListener {
    /**
     * month is stored 1-based because onDateSet adds 1. Each of these stays -1 until its picker
     * sets it.
     */
    var day: Int = -1
    var month: Int = -1
    var hour: Int = -1
    var minute: Int = -1
    /**
     * These stay 0.0 until a place is picked. verify checks only the address text.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var year: Int = -1

    var list: MutableList<Category_Vendor>? = null
    var list2: MutableList<Event_Type>? = null

    /**
     * Counts the selection callbacks fired while the spinners are set up, and is set to -150 by
     * NewPostVolley once the post is created.
     */
    var iscreate: Int = 0

    lateinit var spn_cat: Spinner
    lateinit var spn_type: Spinner
    lateinit var spn_guest: Spinner
    lateinit var spn_from: Spinner
    lateinit var spn_to: Spinner
    lateinit var spn_currency: Spinner
    lateinit var tv_dateselection: TextView
    lateinit var tv_timeselection: TextView
    lateinit var tv_address_selected: TextView
    lateinit var et_contactelection: EditText
    lateinit var et_discription: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_post)
        spn_cat = findViewById(R.id.spn_cat)
        spn_type = findViewById(R.id.spn_type)
        spn_guest = findViewById(R.id.spn_guest)
        spn_from = findViewById(R.id.spn_from)
        spn_to = findViewById(R.id.spn_to)
        spn_currency = findViewById(R.id.spn_currency)
        tv_dateselection = findViewById(R.id.tv_dateselection)
        tv_timeselection = findViewById(R.id.tv_timeselection)
        tv_address_selected = findViewById(R.id.tv_address_selected)
        et_contactelection = findViewById(R.id.et_contactelection)
        et_discription = findViewById(R.id.et_discription)
        setClicks(findViewById(R.id.iv_back), tv_dateselection, tv_timeselection, findViewById(R.id.bn_submit))
        // The spinner adapters read this shared flag: a new post is always editable.
        Edit_Post_Activity.isEdit = true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val ctx = this
        // Comes from the noof_guest array. verify treats position 0 as not chosen.
        var arrG = resources.getStringArray(R.array.noof_guest).asList()
        var adp = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        spn_guest.adapter = adp

        arrG = resources.getStringArray(R.array.budget_from).asList()
        adp = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        arrG = resources.getStringArray(R.array.budget_to).asList()
        // The two ends come from separate arrays. verify compares their positions, so equal
        // indexes in budget_from and budget_to are taken to be the same rung.
        val adp2 = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, arrG)
        spn_from.adapter = adp
        spn_to.adapter = adp2
        // Only these three spinners report selections to onItemSelected; spn_cat and spn_type get
        // no listener here.
        arrayListOf(spn_to, spn_from, spn_currency).forEach {
            it.onItemSelectedListener = this@New_Post_Activity
        }

        getAllcategory()
        try {
            val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
            autocompleteFragment.setPlaceFields(listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))
            autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
                override fun onPlaceSelected(place: Place) {
                    tv_address_selected.text = place.address.toString()
                    latitude = place.latLng!!.latitude
                    longitude = place.latLng!!.longitude
                }

                override fun onError(status: Status) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // spn_currency is not in this list, so touching it leaves the keyboard open.
        arrayOf(spn_cat, spn_from, spn_to, spn_type, spn_guest).forEach {
            it.setOnTouchListener(this)
        }

        // verify treats position 0 of this list as no currency chosen.
        val c_list = Gson().fromJson<ArrayList<Currency>>(Util.loadJSONFromAsset(ctx, "currency.json"),
                Type_Token.currency_list)
        spn_currency.adapter = New_Post_Adapter(ctx, R.layout.mypost_spn_drop_down, c_list)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // ignore the selection callbacks fired while the spinners are being set up
        if (iscreate < 2) {
            iscreate++
            return
        }

        when (parent!!.id) {
            R.id.spn_to -> {
                // An upper bound cannot be chosen while the lower bound still shows its "From"
                // hint. Position 0 is the "To" hint itself, which the set-up callbacks report.
                if (position != 0 && spn_from.selectedItem.toString() == "From") {
                    Toast.makeText(this, R.string.select_from_first, Toast.LENGTH_SHORT).show()
                    spn_to.setSelection(0)
                    return
                } else if (spn_from.selectedItemPosition > position)
                    return
            }
            R.id.spn_from -> {
                // Choosing "10000+" clears and locks the upper bound. Any other choice unlocks it.
                if (spn_from.selectedItem == "10000+") {
                    // Resetting the upper bound fires its own callback with position 0, which
                    // passes the first check above.
                    spn_to.setSelection(0)
                    spn_to.isEnabled = false
                } else spn_to.isEnabled = true
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onDestroy() {
        // -150 marks a created post: show the user's post list with it
        if (iscreate == -150) {
            // Home_Activity.activity may be null, and then nothing is switched.
            Home_Activity.activity?.replaceFragmentLoss(My_Post_Fragment())
            Home_Activity.activity?.titile(R.string.t_mypost)
        }
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> onBackPressed()
            // The stored values are passed in; -1 makes the picker open on today.
            R.id.tv_dateselection -> datePicker(day, month, year)
            R.id.tv_timeselection -> timeDialogue(hour, minute)
            R.id.bn_submit -> if (verify()) newPost()
        }
    }

    /**
     * Hides the keyboard when a spinner is touched. Returning false lets the spinner still handle
     * the touch and open.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        hideKeyBoard()
        return false
    }

    fun setClicks(vararg views: View) {
        for (item in views) {
            item.setOnClickListener(this)
        }
    }

    fun getAllcategory() {
        if (Util.isConnectingToInternet(this)) {
            val pd = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
            pd.setCancelable(false)
            pd.setCanceledOnTouchOutside(false)
            pd.show()
            GetAllCategoryVolley(this, pd, this, this, WebService.Get_Category, true).execute()
        } else {
            Toast.makeText(this, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * For example, a stored month 4 opens the picker at index 3 of the chosen year. When day is
     * -1, today's year, month and day are used.
     */
    internal fun datePicker(day: Int, month: Int, year: Int) {
        val calendar = GregorianCalendar.getInstance()
        val curYear = calendar.get(Calendar.YEAR)
        var curmonth = calendar.get(Calendar.MONTH)
        val curday = calendar.get(Calendar.DAY_OF_MONTH)
        var cday = day
        var cyear = year
        if (day != -1) {
            // The stored month is 1-based, the picker's 0-based. With no date chosen yet, today.
            curmonth = month - 1
        } else {
            cday = curday
            cyear = curYear
        }
        val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme2, this, cyear, curmonth, cday)
        // Stops the picker from offering days before today.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.window!!.setBackgroundDrawableResource(R.color.white)
        datePickerDialog.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The deprecated Date constructor takes the year minus 1900 and a 0-based month, matching
        // what the picker gives.
        val pickedDate = Date(year - 1900, monthOfYear, dayOfMonth)
        // Set to midnight at the start of today, local time. The 5 s slack below lets today itself
        // pass.
        val todayStart = Date(System.currentTimeMillis() - 1000)
        todayStart.hours = 0
        todayStart.minutes = 0
        todayStart.seconds = 0
        // Today or a later day only; an earlier pick is ignored.
        if (todayStart.time - (5000) <= pickedDate.time) {
            this.year = year
            this.month = monthOfYear + 1
            this.day = dayOfMonth
            // The text passed to convertDate is not zero-padded; month 3, day 7 gives
            // "<year>-3-7".
            tv_dateselection.text = Util.convertDate("${this.year}-${this.month}-${this.day}")
        }
    }

    internal fun timeDialogue(hour: Int, minute: Int) {
        // The current hour and minute are read through java.sql.Time's deprecated getters. A
        // stored time replaces them.
        val currentTime = Time(System.currentTimeMillis())
        var chour = currentTime.hours
        var cminute = currentTime.minutes

        if (hour != -1) {
            chour = hour
            cminute = minute
        }
        val timePickerDialog = TimePickerDialog(this@New_Post_Activity, R.style.DialogTheme2, this, chour, cminute, DateFormat.is24HourFormat(this))
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog.updateTime(chour, cminute)
        timePickerDialog.show()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        this@New_Post_Activity.hour = hourOfDay
        this@New_Post_Activity.minute = minute
        Util.setTimeinFormat(hourOfDay, minute, tv_timeselection)
    }

    /**
     * The first failing check shows its toast and returns false.
     */
    fun verify(): Boolean {
        // Position 0 of every checked spinner is its hint or placeholder entry.
        if (spn_cat.selectedItemPosition <= 0) {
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
        } else if (Date(year - 1900, month - 1, day, hour, minute) < Date(System.currentTimeMillis())) {
            toast(R.string.datetime_a)
            return false
        } else if (!PatternCheck.getInstance().check(PatternCheck.CONTACT, et_contactelection.text.toString().trim())) {
            Toast.makeText(this, R.string.contact_invalid, Toast.LENGTH_SHORT).show()
            return false
        } else if (spn_currency.selectedItemPosition == 0) {
            toast(R.string.currency_a)
            return false
        } else if (spn_from.selectedItemPosition == 0) {
            toast(R.string.budget_a)
            return false
        } else if (spn_to.selectedItemPosition == 0 && spn_from.selectedItem != "10000+") {
            toast(R.string.budget_a)
            return false
        } else if (spn_from.selectedItemPosition >= spn_to.selectedItemPosition && spn_from.selectedItem != "10000+") {
            toast(R.string.budgetto_a)
            return false
        } else if (tv_address_selected.text.isBlank()) {
            toast(R.string.address_a)
            return false
        } else if (spn_type.selectedItemPosition <= 0) {
            toast(R.string.event_type_a)
            return false
        } else if (et_discription.text.toString().isBlank()) {
            toast(R.string.discrio_a)
            return false
        }
        return true
    }

    fun newPost() {
        val pd = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        // NewPostVolley gets the activity and the open dialog.
        NewPostVolley(this, pd, this, this, WebService.Create_Post, false).execute()
    }

    fun hideKeyBoard() {
        try {
            val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus!! throws when no view has focus, and the catch then makes this a no-op.
            inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }
    }

    /**
     * Shows raw text, such as a message returned by the server.
     */
    fun toast(msg: String? = null) {
        Toast.makeText(this@New_Post_Activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a string resource by id.
     */
    fun toast(resId: Int = R.string.swr) {
        Toast.makeText(this@New_Post_Activity, resId, Toast.LENGTH_SHORT).show()
    }
}
