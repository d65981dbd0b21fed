/*
 * Hosts the signed-in home screen: it checks the session, builds a side drawer and a floating
 * action menu, and swaps fragments in one container for user or vendor accounts. onCreate wires
 * the views and starts a Firebase sign-in that also writes the user's record under "users".
 * onPostCreate picks the drawer adapter and root fragment by user type, then reads a "type" and
 * reference id from the launch intent to open reviews, chats, posts or notifications. Fragment
 * helpers share one back stack whose entry names are fragment class names; getCurrentFragment and
 * onBackPressed depend on this. Other screens reach this instance through the static companion
 * field.
 */
package com.galbera

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.legacy.app.ActionBarDrawerToggle

import com.android.volley.VolleyError
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crash.FirebaseCrash
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.galbera.Adapter.Profile_List_Adapter
import com.galbera.Adapter.Profile_List_Adapter_vendor
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.CustomLocAlertDialog
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.Chat_Histroy
import com.galbera.Models.FireBaseUser
import com.galbera.Models.Message_New
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fab.FloatingActionButton
import com.galbera.fab.FloatingActionMenu
import com.galbera.fcm.MyFirebaseMessagingService
import com.galbera.fragments.Imaginations_Fragment
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Vendor_Fragments.Events_List
import com.galbera.fragments.Vendor_Fragments.Profile_Detail
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.fragments.user_fragments.Vendors_Selection
import com.galbera.interfaces.BackPresslistner

import org.json.JSONObject

class Home_Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set by the first back press at the root and cleared by a posted runnable 1000 ms later; a
     * second press while it is still true finishes the activity.
     */
    var doublebackpress: Boolean = false
    lateinit var sessionManager: SessionManager
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var tv_title_home: TextView
    /**
     * Mirrors whether the drawer is open; set by the drawer callbacks and the menu buttons, and
     * read by onClick and hideNavigation to choose between opening and closing.
     */
    var open: Boolean = false
    var selectedMenu: Int = 11
    lateinit var rv_top: RelativeLayout
    /**
     * Last fragment passed to replaceFragment or replaceFragmentLoss; addFragment does not update
     * it.
     */
    lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        sessionManager = SessionManager(this)
        // A logged-out session is sent to Type_Selection and this activity finishes, but the rest
        // of onCreate still runs for this instance.
        if (!sessionManager.isLoggedIn) {
            startActivity(Intent(this, Type_Selection::class.java))
            finish()
        }
        val mainView = findViewById<View>(R.id.mainView) as RelativeLayout
        tv_title_home = findViewById<View>(R.id.tv_title_home) as TextView
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        rv_top = findViewById<View>(R.id.rv_top) as RelativeLayout
        // The toggle tracks drawer state in `open`, and while the drawer slides it shifts the main
        // content sideways.
        val mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.text_lines, R.string.app_name, R.string.app_name) {
            override fun onDrawerClosed(view: View) {
                supportInvalidateOptionsMenu()
                open = false
                // The adapter type is chosen by the same userType check as in onPostCreate, so the
                // casts here match the adapter set there.
                if (sessionManager.user.userType == "vendor") {
                    ((findViewById<View>(R.id.lst_menu) as ListView).adapter as Profile_List_Adapter_vendor).clear()
                } else {
                    ((findViewById<View>(R.id.lst_menu) as ListView).adapter as Profile_List_Adapter).clear()
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                supportInvalidateOptionsMenu()
                open = true

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                // Moves the content by the visible drawer width; with slideOffset 0.5 and a 600 px
                // drawer the main view shifts 300 px.
                mainView.translationX = slideOffset * drawerView.getWidth()
                // Keeps the drawer drawn above the shifted content, and requestLayout makes the
                // new order take effect.
                mDrawerLayout.bringChildToFront(drawerView)
                mDrawerLayout.requestLayout()

            }
        }
        mDrawerLayout.setDrawerListener(mDrawerToggle)
        // A transparent scrim means the content is not dimmed while the drawer is open.
        mDrawerLayout.setScrimColor(resources.getColor(android.R.color.transparent))
        val views = arrayOf<View>(
                findViewById<View>(R.id.iv_menuoption) as AppCompatImageView,
                findViewById<View>(R.id.iv_back) as AppCompatImageView,
                findViewById<View>(R.id.fab11) as FloatingActionButton,
                findViewById<View>(R.id.fab12) as FloatingActionButton,
                findViewById<View>(R.id.fab22) as FloatingActionButton,
                findViewById<View>(R.id.fab32) as FloatingActionButton,
                findViewById<View>(R.id.menu_back))
        // Each view here sends its taps to onClick, which matches on view id.
        setClicks(*views)
        // Publishes this instance through the companion field so fragments and dialogs can call
        // hideNavigation, addFragment and similar methods.
        activity = this

        // A failure during sign-in setup is logged to crash reporting, so the screen still opens.
        try {
            loginToFirebase()
        } catch (e: Exception) {
            FirebaseCrash.logcat(Log.ERROR, "FirebaseUser", e.toString())
        }
        // Resets the messaging service's shared chat-room field to empty; onResume does the same
        // each time the screen comes back.
        MyFirebaseMessagingService.CHAT_ROOM = ""
    }

    /**
     * Reads chat_history/<session id>/1 once, and only when it is missing reads users/user/1,
     * builds a welcome message from that record and writes it as both a history entry and a
     * message in chat_rooms/1_<session id>.
     */
    private fun updateAdminDataToHistory() {
        val database = FirebaseDatabase.getInstance()
        val databaseReference = database.reference
        val catRef = databaseReference.child("chat_history")
        catRef.child(sessionManager.user.id).child("1").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) {
                    databaseReference.child("users").child("user").child("1").addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {
                        }

                        override fun onDataChange(userSnapshot: DataSnapshot) {
                            try {
                                // The `!!` throws when users/user/1 is absent or cannot be mapped;
                                // the empty catch below then skips both writes.
                                val user: FireBaseUser = userSnapshot.getValue(FireBaseUser::class.java)!!

                                val m = Message_New()
                                m.category_name = user.category
                                m.profilePic = user.profilePic
                                m.deviceToken = user.firebasetoken;
                                m.op_name = user.name;
                                m.message = "Welcome user, I am Admin of Sample App";
                                m.op_id = user.uid;
                                // ServerValue.TIMESTAMP is a placeholder that the database
                                // replaces with its own time when the write is applied.
                                m.timestamp = ServerValue.TIMESTAMP;
                                val chat_histroy = Chat_Histroy(m);
                                chat_histroy.op_id = user.uid
                                chat_histroy.op_name = user.name
                                chat_histroy.profilePic = user.profilePic

                                databaseReference.child("chat_history").child(sessionManager.user.id).child("1").setValue(chat_histroy)
                                // push() adds the message under a new generated child key, so
                                // existing messages in the room are kept.
                                databaseReference.child("chat_rooms").child("1_" + sessionManager.user.id).push().setValue(m);

                            } catch (e: Exception) {
                            }
                        }

                    })
                }
            }

        })

    }

    /**
     * Runs after onCreate, so the session, the drawer and the companion activity are already set
     * when the adapter, the header and the deep-link routing are handled.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val adapter: ListAdapter
        if (sessionManager.user.userType == "vendor") {
            adapter = Profile_List_Adapter_vendor(this, mDrawerLayout)
        } else {
            adapter = Profile_List_Adapter(this)
        }
        (findViewById<View>(R.id.lst_menu) as ListView).adapter = adapter
        val txt = findViewById<View>(R.id.tv_text) as TextView
        txt.text = sessionManager.user.fullName
        val profile = sessionManager.user.thumbImage
        // A thumbnail URL that contains the placeholder image name is not loaded, so the layout's
        // own image stays in place.
        if (!profile.contains("user_placeholder.png")) {
            Picasso
                    .with(this) // context
                    .load(sessionManager.user.thumbImage)
                    .placeholder(R.drawable.default_profile_img)
                    .into(findViewById<View>(R.id.iv_profile) as CircularImageView)
        }
        run {
            val menu = findViewById<View>(R.id.menu_fab) as FloatingActionMenu
            // isOpened() is read before toggle(), so the icon and the backdrop are set for the
            // state the menu is about to enter.
            menu.setOnMenuButtonClickListener {
                // Change menu icon (make sure use the same ImageView as before)
                menu.getMenuIconView().setImageResource(if (menu.isOpened()) R.drawable.text_lines else R.drawable.close)
                findViewById<View>(R.id.menu_back).visibility = if (menu.isOpened()) View.GONE else View.VISIBLE
                // Call toggle with parameter true (animate) or false (don't animate)
                menu.toggle(true)
            }
        }
        val detailsMsg = intent.getStringExtra("details_msg")
        var refId: String = ""
        var type: String = ""
        val bundle = intent.extras
        // Logging is wrapped because bundle may be null, in which case its toString call throws.
        try {
            Util.e("data2", bundle.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Values from details_msg extras can still be overwritten by the bundle block below. With
        // type_intent "chat" and no "type" key, the `!!` on getString("type") throws, the catch
        // swallows it, and type stays "chat".
        if (detailsMsg != null) {
            type = intent.getStringExtra("type_intent")!!
            refId = intent.getStringExtra("ref_id")!!
        }
        if (bundle != null) {
            try {
                // A missing "type" key also skips the reference_id read, because the outer catch
                // runs first.
                type = bundle.getString("type")!!
                try {
                    refId = bundle.getString("reference_id")!!
                } catch (e: Exception) {
                }

            } catch (e: Exception) {
            }

        }



        // Any userType other than "user" gets the vendor layout: Events_List as root with the
        // floating menu hidden.
        if (sessionManager.user.userType != "user") {
            replaceFragment(Events_List())
            findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.GONE
            titile(R.string.t_events)
            if (type.equals("user_review")) {
                activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.GONE
                activity!!.hideNavigation()
                // hideNavigation runs before the review list is added on top of the root, so the
                // top bar is gone and the drawer locked while it shows.
                addFragment(ReviewList_Fragment().setData(true), 0)
            }
            if (type.equals("post_create")) {
                val intent = Intent(activity, Event_Details_Direct::class.java)
                intent.putExtra("post_data", refId)
                startActivity(intent)
            }
            if (type.equals("chat")) {
                // Returns from onPostCreate when the chat id does not name this session's user, so
                // no chat is opened.
                val id = getOponentId(refId, "vendor")
                        ?: return
                val intent1 = Intent(activity, Chat_Activity::class.java)
                intent1.putExtra("chat_id", id)
                intent1.putExtra("userType", "user")
                startActivity(intent1)

            }
            if (type.equals("admin_messages")) {
                findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.GONE
                hideNavigation()
                addFragment(Notification_List(), 0)
            }
        } else {
            // Users start on Imaginations_Fragment with the fab11 button shown as the active one,
            // the same look that onClick gives it.
            val imginations: FloatingActionButton = findViewById<View>(R.id.fab11) as FloatingActionButton
            imginations.setColorNormal(resources.getColor(R.color.menu_floating))
            (findViewById<View>(R.id.fab11) as FloatingActionButton).setImageResource(R.drawable.active_insprtn)
            titile(R.string.t_imaginations)
            replaceFragment(Imaginations_Fragment())
            if (type.equals("chat")) {
                val id = getOponentId(refId, "user")
                        ?: return
                val intent1 = Intent(activity, Chat_Activity::class.java)
                intent1.putExtra("chat_id", id)
                intent1.putExtra("userType", "vendor")
                startActivity(intent1)

            }
            if (type.equals("admin_messages")) {
                findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.GONE
                hideNavigation()
                addFragment(Notification_List(), 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MyFirebaseMessagingService.CHAT_ROOM = ""
    }

    override fun onClick(v: View?) {
        // The `!!` throws on a null view; every registered view has an id matched below, except
        // menu_back, which does nothing.
        when (v!!.id) {
            R.id.iv_menuoption ->
                if (!open) {
                    mDrawerLayout.openDrawer(Gravity.START)
                    open = true
                } else {
                    mDrawerLayout.closeDrawer(Gravity.START)
                    open = false
                }
            R.id.iv_back -> {
                mDrawerLayout.closeDrawer(Gravity.START)
                open = false
            }

            R.id.fab11 -> {
                // All buttons are reset to their inactive look before the chosen one is
                // highlighted, so only one looks active at a time.
                clearAllFab()
                (findViewById<View>(R.id.fab11) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_floating))
                (findViewById<View>(R.id.fab11) as FloatingActionButton).setImageResource(R.drawable.active_insprtn)
                titile(R.string.t_imaginations)
                replaceFragment(Imaginations_Fragment())
                closeMenu()
            }
            R.id.fab12 -> {
                clearAllFab()
                (findViewById<View>(R.id.fab12) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_floating))
                (findViewById<View>(R.id.fab12) as FloatingActionButton).setImageResource(R.drawable.post)
                replaceFragment(My_Post_Fragment())
                titile(R.string.t_mypost)
                closeMenu()
            }
            R.id.fab22 -> {
                clearAllFab()
                (findViewById<View>(R.id.fab22) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_floating))
                (findViewById<View>(R.id.fab22) as FloatingActionButton).setImageResource(R.drawable.vendor)
                replaceFragment(Vendors_Selection())
                titile(R.string.t_v_category)
                closeMenu()

            }
            R.id.fab32 -> {
                // fab32 opens a separate activity, so no button is highlighted and the current
                // fragment stays.
                startActivity(Intent(this, New_Post_Activity::class.java))
                closeMenu()
            }
        }

    }

    /**
     * Gives all four menu buttons their inactive colour and icon; callers then style the chosen
     * one.
     */
    fun clearAllFab() {
        (findViewById<View>(R.id.fab11) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_incative))
        (findViewById<View>(R.id.fab12) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_incative))
        (findViewById<View>(R.id.fab22) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_incative))
        (findViewById<View>(R.id.fab32) as FloatingActionButton).setColorNormal(resources.getColor(R.color.menu_incative))
        (findViewById<View>(R.id.fab11) as FloatingActionButton).setImageResource(R.drawable.insprtn)
        (findViewById<View>(R.id.fab12) as FloatingActionButton).setImageResource(R.drawable.inactive_post)
        (findViewById<View>(R.id.fab22) as FloatingActionButton).setImageResource(R.drawable.inactive_vendor)
        (findViewById<View>(R.id.fab32) as FloatingActionButton).setImageResource(R.drawable.inactive_new_post)
    }

    /**
     * Same icon and backdrop logic as the menu button listener in onPostCreate, so a menu action
     * closes the menu the same way a tap on it does.
     */
    fun closeMenu() {
        val menu = findViewById<View>(R.id.menu_fab) as FloatingActionMenu
        menu.getMenuIconView().setImageResource(if (menu.isOpened()) R.drawable.text_lines else R.drawable.close)
        findViewById<View>(R.id.menu_back).visibility = if (menu.isOpened()) View.GONE else View.VISIBLE
        // Call toggle with parameter true (animate) or false (don't animate)
        menu.toggle(true)
    }

    fun setClicks(vararg views: View) {
        for (v in views) {
            v.setOnClickListener(this)
        }
    }

    /**
     * Clears the whole back stack first, so after the commit the stack holds only this fragment.
     * Its class name is used as both the fragment tag and the back-stack entry name, which
     * getCurrentFragment relies on. Errors are logged, not thrown.
     */
    internal fun replaceFragment(fragmentHolder: Fragment) {
        try {
            val fragmentManager = supportFragmentManager
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val tag = fragmentHolder::class.java.name
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            fragmentTransaction.replace(R.id.frag_container, fragmentHolder, tag)
                    .addToBackStack(tag)
            fragmentTransaction.commit()
            hideKeyBoard()
            fragment = fragmentHolder
        } catch (e: Exception) {
            Util.e("value", e.toString())
        }

    }

    /**
     * Same as replaceFragment but uses commitAllowingStateLoss, so it can be called after the
     * state is saved without throwing, at the cost of the change possibly not being restored.
     */
    internal fun replaceFragmentLoss(fragmentHolder: Fragment) {
        try {
            val fragmentManager = supportFragmentManager
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val tag = fragmentHolder::class.java.name
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out)
            fragmentTransaction.replace(R.id.frag_container, fragmentHolder, tag)
                    .addToBackStack(tag)
            fragmentTransaction.commitAllowingStateLoss()
            fragment = fragmentHolder
            hideKeyBoard()
        } catch (e: Exception) {
            Util.e("value", e.toString())
        }

    }

    /**
     * Stacks the fragment on top of the current one without removing it, so a back press pops it
     * and shows the fragment below. Returns the fragment, or null if the transaction could not be
     * built or committed.
     */
    fun addFragment(fragmentHolder: Fragment, animationValue: Int): Fragment? {
        try {
            val fragmentManager = supportFragmentManager
            val tag = fragmentHolder::class.java.name
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The last two animations run when this entry is popped off the back stack.
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right)
            fragmentTransaction.add(R.id.frag_container, fragmentHolder, tag)
                    .addToBackStack(tag)
            fragmentTransaction.commit()
            hideKeyBoard()
            return fragmentHolder
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * With no focused view, currentFocus!! throws and the catch ignores it, so there is simply no
     * keyboard to hide.
     */
    fun hideKeyBoard() {
        try {
            val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }

    }

    /**
     * Makes a new SessionManager so the header shows the stored profile as it is now, e.g. after
     * the profile was edited; each view update fails on its own.
     */
    fun updateView() {
        sessionManager = SessionManager(this)
        try {
            val txt = findViewById<View>(R.id.tv_text) as TextView
            txt.text = sessionManager.user.fullName
        } catch (e: Exception) {
        }

        try {
            val profile = sessionManager.user.thumbImage
            if (!profile.contains("user_placeholder.png")) {
                Picasso
                        .with(this) // context
                        .load(sessionManager.user.thumbImage)
                        .placeholder(R.drawable.default_profile_img)
                        .into(findViewById<View>(R.id.iv_profile) as CircularImageView)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * With more than one back-stack entry, a top fragment that implements BackPresslistner can
     * consume the press by returning true; otherwise the top entry is popped. At the root, a
     * second press within 1000 ms finishes the activity.
     */
    override fun onBackPressed() {
        hideKeyBoard()

        val handler = Handler()
        if (supportFragmentManager.backStackEntryCount > 1) {
            if (getCurrentFragment() is BackPresslistner) {
                if ((getCurrentFragment() as BackPresslistner).backPresses()) {
                    return
                }
            }
            super.onBackPressed()
        } else {
            // Each press posts its own reset task on a new Handler, and removeCallbacks here
            // cancels only the task made in this call.
            val task = Runnable { doublebackpress = false }
            handler.postDelayed(task, 1000)
            if (doublebackpress) {
                handler.removeCallbacks(task)
                finish()
            } else {
                doublebackpress = true
            }
        }
    }

    fun enableDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * This does not close the drawer with an animation; it locks it closed so it cannot be opened
     * by swipe or by openDrawer.
     */
    fun closeDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun titile(title: String) {
        tv_title_home.text = title
    }

    fun titile(id: Int) {
        tv_title_home.text = resources.getString(id)
    }

    /**
     * Acts on the companion instance, not necessarily this one, and needs that field to be set.
     */
    fun hideNavigation() {
        // Only an open drawer is toggled shut; toggling a closed one left `open` true, so the next menu tap did nothing
        if (activity!!.open) (activity!!.findViewById<View>(R.id.iv_menuoption) as AppCompatImageView).callOnClick()
        // Hides the top bar and locks the drawer; enableNavigation reverses both.
        activity!!.rv_top.setVisibility(View.GONE)
        activity!!.closeDrawer()

    }

    fun enableNavigation() {
        activity!!.rv_top.setVisibility(View.VISIBLE)
        activity!!.enableDrawer()
    }

    companion object {
        var activity: Home_Activity? = null
    }

    /**
     * Reads the name of the top back-stack entry and looks up the fragment with that tag. This
     * works because replaceFragment and addFragment use the class name for both. An empty stack
     * throws IndexOutOfBoundsException, which is caught, and the result is null.
     */
    fun getCurrentFragment(): Fragment? {
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTag = supportFragmentManager
                    .getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
            return supportFragmentManager
                    .findFragmentByTag(fragmentTag)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Without a connection only a toast is shown. Otherwise a dialog that cannot be cancelled
     * blocks the screen until the request ends.
     */
    fun logout() {
        if (Util.isConnectingToInternet(this)) {
            val progressDialog = CusDialogProg(this, R.layout.custom_progress_dialog_layout)
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            val volleyGetPost = object : VolleyGetPost(this, this, WebService.logout, true) {
                override fun onVolleyResponse(result: String?) {
                    Util.e("logout", result)
                    // The Firebase token is cleared as soon as any response arrives, before the
                    // status is checked.
                    clearFirebaseUser()
                    progressDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(result)
                        // The session is logged out when status is "success" or the response is
                        // not valid JSON; any other status leaves the user logged in.
                        if (jsonObject.getString("status") == "success") {
                            SessionManager(this@Home_Activity).logout(Home_Activity.activity);
                        }
                    } catch (e: Exception) {
                        SessionManager(this@Home_Activity).logout(Home_Activity.activity);
                    }
                }

                override fun onVolleyError(error: VolleyError) {
                    error.printStackTrace()
                    // A missing network response (e.g. a timeout) is reported like any other failure
                    if (error.networkResponse == null || error.networkResponse.statusCode != 400) {
                        Toast.makeText(this@Home_Activity, R.string.swr, Toast.LENGTH_SHORT).show()
                    }
                    progressDialog.dismiss()

                }

                override fun onNetError() {
                    progressDialog.dismiss()

                }

                override fun setHeaders(headers: MutableMap<String, String>): MutableMap<String, String> {
                    val user = sessionManager.user
                    // The server identifies the session by the authToken header; params are sent
                    // as given.
                    headers.put("authToken", user.authToken)

                    return headers
                }

                override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                    return params
                }
            }
            volleyGetPost.execute()
        } else {
            Toast.makeText(this, R.string.einternet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the session user to users/<userType>/<id> together with the Firebase uid. The `!!`
     * throws when no Firebase user is signed in.
     */
    fun createFirebaseUser() {
        val database = FirebaseDatabase.getInstance()
        var databaseReference = database.reference.child("users")
        databaseReference = databaseReference.child(sessionManager.user.userType)
        databaseReference = databaseReference.child(sessionManager.user.id)
        val user = sessionManager.user
        val currentUser = FirebaseAuth.getInstance().currentUser
        val fbUser = FireBaseUser(user, currentUser!!.uid)
        databaseReference.setValue(fbUser)
    }

    /**
     * Overwrites the same record as createFirebaseUser, with the same uid but an empty
     * firebasetoken.
     */
    fun clearFirebaseUser() {
        val database = FirebaseDatabase.getInstance()
        var databaseReference = database.reference
        val user = sessionManager.user
        val currentUser = FirebaseAuth.getInstance().currentUser
        val fbUser = FireBaseUser(user, currentUser!!.uid)
        fbUser.firebasetoken = ""
        var databaseReference2 = databaseReference.child("users")
        databaseReference2 = databaseReference2.child(sessionManager.user.userType)
        databaseReference2.child(sessionManager.user.id).setValue(fbUser)


    }

    /**
     * The email is built from the session user id and the password is fixed, so each app user maps
     * to one Firebase account.
     */
    fun loginToFirebase() {
        val mAuth = FirebaseAuth.getInstance()
        createuser(sessionManager.user.id + "@sample-app.example", "YOUR_FIREBASE_PASSWORD", mAuth);

    }

    /**
     * Creation fails once the account already exists, but the listener signs in either way, so
     * repeat logins reach signUser too.
     */
    internal fun createuser(email: String, pass: String, mAuth: FirebaseAuth) {
        try {
            mAuth.createUserWithEmailAndPassword(email, pass)
                    .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            val TAG = "TAG"
                            Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                            // Sign in whether or not the account was just created
                            signUser(email, pass, mAuth)

                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    internal fun signUser(email: String, pass: String, mAuth: FirebaseAuth) {

        // createFirebaseUser runs whether or not sign-in succeeded; if there is no current
        // Firebase user, its `!!` throws.
        mAuth.signInWithEmailAndPassword(email, pass).addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
            override fun onComplete(task: Task<AuthResult>) {
                val TAG = "TAG"
                Util.e(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
                createFirebaseUser();
                if (!task.isSuccessful()) {
                    Util.e(TAG, "signInWithEmail " + task.getException())

                } else {
                    val authResult = task.getResult();
                    Util.e(TAG, " SignIn With Email" + task.isSuccessful() + " :Result: " + authResult)

                }
            }

        })

    }


    /**
     * refId must hold two ids joined by "_", or split[1] throws. For type "vendor", "12_34" gives
     * user_id "34" and vendor_id "12". For any other type the order is reversed. The result is
     * vendor_id only when user_id equals the session user id; otherwise it is null.
     */
    fun getOponentId(refId: String, type_current: String): String? {
        var user_id: String
        var vendor_id: String
        val split = refId.split("_")
        if (type_current == "vendor") {
            user_id = split[1];
            vendor_id = split[0];
        } else {
            user_id = split[0];
            vendor_id = split[1];
        }
        if (user_id != sessionManager.user.id) {
            return null;
        } else {
            return vendor_id;
        }
    }

    /**
     * Shows the terms text in a dialog with a fixed dimen width and full height, loaded in a
     * WebView through the Google Docs viewer. Returns the inflated view.
     */
    internal fun termsOrPolicyPopUp(): View {

        val view = this.layoutInflater.inflate(R.layout.pop3_web_view, null)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val txt_pop_title = view.findViewById<View>(R.id.txt_pop_title) as TextView
        val btn_pop_cancel = view.findViewById<View>(R.id.btn_pop_cancel) as TextView
        val webView = view.findViewById<View>(R.id.webView) as WebView
        txt_pop_title.setText(R.string.t_tnc)
        btn_pop_cancel.setOnClickListener {
            dialog.dismiss()
        }

        val params = WindowManager.LayoutParams()
        // Starts from the dialog's current window attributes and then changes only the width,
        // height and gravity.
        params.copyFrom(dialog.getWindow()!!.getAttributes())

        params.width = resources.getDimension(R.dimen._280sdp).toInt()
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER

        dialog.getWindow()!!.setBackgroundDrawableResource(R.drawable.transparent)
        dialog.getWindow()!!.setAttributes(params)
        dialog.show()

        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl("https://docs.google.com/gview?url=" + WebService.T_and_C + "&overridemobile=true")


        return view
    }


    /**
     * Reads every message in chat_rooms/0_1, sets each message text to its position in snapshot
     * order (0, 1, 2, ...), and writes the whole map back under the same keys, replacing the
     * room's contents.
     */
    fun updateList() {
        val newMap: HashMap<String, Message_New>? = HashMap<String, Message_New>()

        FirebaseDatabase.getInstance().reference.child("chat_rooms").child("0_1").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var index = 0
                for (child in snapshot.children) {
                    val model = child.getValue(Message_New::class.java)!!

                    model.message = index.toString()
                    newMap!!.put(child.key.toString(), model);
                    index += 1;
                }
                FirebaseDatabase.getInstance().reference.child("chat_rooms").child("0_1").setValue(newMap)

            }

            override fun onCancelled(error: DatabaseError) {
            }
        })

    }

    /**
     * Rebuilds My_Post_Fragment and its title after 1000 ms; replaceFragment clears the back stack
     * as it does so.
     */
    fun callMypostAgain() {
        try {
            val handler = Handler();
            handler.postDelayed(object : Runnable {
                override fun run() {
                    runOnUiThread {
                        replaceFragment(My_Post_Fragment())
                        titile(R.string.t_mypost)
                    }
                }
            }, 1000)
        } catch (e: Exception) {

        }
    }

    /**
     * Returns without a dialog when latitude is set and not "0". A blank latitude or "0" shows the
     * location prompt.
     */
    fun locationUpdateAlert() {

        if (!sessionManager.user.latitude.isBlank()) {
            if (sessionManager.user.latitude != "0") {
                return
            }
        }
        object : CustomLocAlertDialog(this) {
            override fun leftButtonClick() {
                dismiss()
            }

            override fun rightButtonClick() {
                dismiss()
                // Vendors edit their location in the Profile_Detail fragment on top of the current
                // one, with navigation hidden; users go to Edit_Profile_Activity.
                if (sessionManager.user.userType == "vendor") {
                    Home_Activity.activity!!.hideNavigation();
                    Home_Activity.activity!!.addFragment(Profile_Detail(), 0)
                } else {
                    Home_Activity.activity!!.startActivity(Intent(Home_Activity.activity, Edit_Profile_Activity::class.java))
                }

            }

        }.show()


    }

}
