/*
 * Robolectric tests of Login_Activity and Forget_pass_Activity. Each test first makes an account
 * through the api("registration_v2") call in account(), then opens the login screen for one
 * userType, fills the fields and taps login. The outcome is read from toasts, the latest dialog,
 * the next started intent and SessionManager. The companion holds the steps that the tests share:
 * opening a login screen, logging in, waiting for the next screen, picking a category and
 * switching every network off. Both nextScreen and idleUntilStarted consume the started intents
 * they read, so each intent can be checked only once.
 */
package com.galbera

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.facebook.FacebookActivity
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** E-mail login, remember-me, a vendor without a category, Facebook (as far as the host), password reset. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun userAndVendorLogInAndLandOnHome() {
        // Each type is paired with the category it registers with; a user has the empty category.
        for ((type, category) in listOf("user" to "", "vendor" to "3")) {
            val email = account(type, category)
            val login = openLogin(type)
            logIn(login, email, PASS)
            val home = idleUntilStarted(login)
            assertEquals(Home_Activity::class.java.name, home.component!!.className)
            // The login screen finishes after Home_Activity is started, so back does not return to
            // it.
            assertTrue(login.isFinishing)
            val session = SessionManager(login).getUser()
            assertEquals(email, session.email)
            assertEquals(type, session.userType)
            assertTrue(session.authToken.isNotEmpty())
            assertTrue(SessionManager(login).isLoggedIn())
            assertEquals(category, session.category)
            // The session gets the name that belongs to category "3", not just its id.
            if (type == "vendor") assertEquals("Decoration", session.category_name)
        }
    }

    @Test
    fun loginFieldChecksStopBeforeTheServer() {
        val login = openLogin("user")
        // Each case is an e-mail, a password and the toast expected. A single space counts as
        // blank, and a five-character password is refused.
        for ((email, pass, message) in listOf(
            Triple(" ", "", R.string.email_blank),
            Triple("ann@example", "", R.string.email_invalid),
            Triple("ann@example.com", " ", R.string.pass_blank),
            Triple("ann@example.com", "12345", R.string.pass_invalid),
        )) {
            logIn(login, email, pass)
            assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // No dialog was shown and no screen was started, so every check stops before any request
        // is made.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(nextScreen(login))
    }

    @Test
    fun rememberMeFillsInTheAccountOfTheSameType() {
        val user = account("user")
        val userLogin = openLogin("user")
        userLogin.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        logIn(userLogin, user, PASS)
        idleUntilStarted(userLogin)
        val vendor = account("vendor", "1")
        val vendorLogin = openLogin("vendor")
        // The user's remembered account is not filled in on the vendor login screen.
        assertEquals("", field(vendorLogin, R.id.et_email))
        vendorLogin.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        logIn(vendorLogin, vendor, PASS)
        idleUntilStarted(vendorLogin)

        // Each type reopens with its own remembered e-mail and password, and with the box still
        // ticked.
        for ((type, email) in listOf("user" to user, "vendor" to vendor)) {
            val again = openLogin(type)
            assertEquals(email, field(again, R.id.et_email))
            assertEquals(PASS, field(again, R.id.et_pass))
            assertTrue(again.findViewById<CheckBox>(R.id.checkBox).isChecked)
        }
    }

    @Test
    fun loginScreenOpensWithLocationAlreadyAllowed() {
        // With fine location granted before the screen opens, logging in still reaches
        // Home_Activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val login = openLogin("user")
        logIn(login, account("user"), PASS)
        assertEquals(Home_Activity::class.java.name, idleUntilStarted(login).component!!.className)
    }

    @Test
    fun vendorWithoutCategoryPicksOneAndIsRegistered() {
        // A vendor account without a category (as Facebook registration leaves it), with a password.
        val email = account("vendor", extra = mapOf("socialId" to "fb" + System.nanoTime()))
        val login = openLogin("vendor")
        // Waits until the category list has loaded, so that the category dialog has rows to show.
        idleUntil { login.list != null }
        logIn(login, email, PASS)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bn_done) != null }
        // A vendor with no category gets the categorye toast and the dialog with bn_done instead
        // of Home_Activity.
        assertEquals(login.getString(R.string.categorye), ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()
        // Done with no category picked repeats the toast and leaves the dialog open.
        dialog.findViewById<Button>(R.id.bn_done).performClick()
        assertEquals(login.getString(R.string.categorye), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        pickCategory(dialog, 4)
        assertEquals(Home_Activity::class.java.name, idleUntilStarted(login).component!!.className)
        assertEquals("Venues", SessionManager(login).getUser().category_name)
        // Row 4 of the dialog is stored as category "5", so the id is the row index plus one here.
        // Row 0 below gives Catering.
        assertEquals("5", api("login", mapOf("email" to email, "password" to PASS, "userType" to "vendor"))
            .getJSONObject("userDetail").getString("category"))
    }

    @Test
    fun serverRefusalAndOfflineShowTheirToasts() {
        val email = account("user")
        val login = openLogin("user")
        logIn(login, email, "Wrong-pass")
        // The server's refusal is shown as a toast, and the dialog is closed again.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Incorrect password" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(SessionManager(login).isLoggedIn())

        goOffline()
        logIn(login, email, PASS)
        // Offline, the toast comes at once, with no idle wait, and the dialog is not left showing.
        assertEquals("Please Check internet connection.!", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val vendorLogin = openLogin("vendor")
        // A vendor login screen opened offline shows the einternet toast as soon as it is set up.
        assertEquals(vendorLogin.getString(R.string.einternet), ShadowToast.getTextOfLatestToast())
        vendorLogin.findViewById<View>(R.id.lr_signup).performClick()
        // With no category list loaded offline, the sign-up screen gets its "list" extra as the
        // text "null".
        assertEquals("null", idleUntilStarted(vendorLogin).getStringExtra("list"))
        assertNull(nextScreen(login))
    }

    /**
     * Facebook's servers cannot be reached here: the SDK's login screen is started and its cancel comes
     * back through the app's callback; the Graph "me" answer cannot be had, so the social registration
     * runs from the User that the callback builds from it (login(user, true, ...)).
     */
    @Test
    fun facebookLoginAsFarAsTheHostThenSocialRegistration() {
        val login = openLogin("vendor")
        idleUntil { login.list != null }
        login.findViewById<View>(R.id.bn_fb_login).performClick()
        // With no address known, the Facebook button only shows this toast.
        assertEquals("No location found.", ShadowToast.getTextOfLatestToast())

        login.address = "12 Garden Road, Nairobi" // what location services and the Geocoder would give
        login.findViewById<View>(R.id.bn_fb_login).performClick()
        // Intents started for a result that have no component are skipped until the one for
        // Facebook's screen.
        val facebook = generateSequence { shadowOf(login).nextStartedActivityForResult }.first { it.intent.component != null }
        assertEquals(FacebookActivity::class.java.name, facebook.intent.component!!.className)
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled by User", ShadowToast.getTextOfLatestToast())
        // Drains the remaining started intents so that idleUntilStarted below sees only the next
        // screen.
        generateSequence { shadowOf(login).nextStartedActivity }.count() // Facebook's screen is done with

        val id = System.nanoTime().toString()
        val user = Login_Activity.User().apply {
            email = "$id.scenekey@fb.com"; socialId = id; fullName = "Fay Book"; userName = fullName
            userimage = "https://graph.facebook.com/$id/picture?type=large"; socialType = "facebook"
            userType = "vendor"; address = login.address; latitude = "-1.29"; longitude = "36.82"
        }
        // Calls login directly with social set to true, together with a progress dialog that is
        // already showing.
        login.login(user, true, CusDialogProg(login, R.layout.custom_progress_dialog_layout).apply { show() })
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bn_done) != null }
        assertEquals(login.getString(R.string.categorye), ShadowToast.getTextOfLatestToast())
        pickCategory(ShadowDialog.getLatestDialog(), 0)
        assertEquals(Home_Activity::class.java.name, idleUntilStarted(login).component!!.className)
        val session = SessionManager(login).getUser()
        assertTrue(session.isSocial)
        // The session keeps the address that was set on the login screen.
        assertEquals("12 Garden Road, Nairobi", session.address)
        assertEquals("Catering", session.category_name)

        goOffline()
        // With an address set but every network off, the Facebook button shows its own offline
        // toast.
        openLogin("vendor").apply { address = "x" }.findViewById<View>(R.id.bn_fb_login).performClick()
        assertEquals("Plese connect to inernet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgottenPasswordIsResetFromTheLoginScreen() {
        val login = openLogin("user")
        login.findViewById<View>(R.id.tv_forget_pass).performClick()
        val started = idleUntilStarted(login)
        // The forget-password activity is built from the intent that the login screen started.
        val forget = Robolectric.buildActivity(Forget_pass_Activity::class.java, started).setup().get()
        val email = forget.findViewById<EditText>(R.id.email)
        val submit = forget.findViewById<View>(R.id.bn_submit)

        email.setText("nobody@")
        submit.performClick()
        assertEquals(forget.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast())
        email.setText("nobody${System.nanoTime()}@example.com")
        submit.performClick()
        // An unregistered e-mail gets the server's toast, and the screen stays open.
        idleUntil { ShadowToast.getTextOfLatestToast() == "This email is not registered" }
        assertFalse(forget.isFinishing)

        val registered = account("user")
        email.setText(registered)
        submit.performClick()
        // A registered e-mail closes the screen and shows the reset toast.
        idleUntil { forget.isFinishing }
        assertEquals("A link to reset your password has been sent to $registered", ShadowToast.getTextOfLatestToast())

        // Built without an intent and before going offline. The submit must close its dialog and
        // leave the screen open.
        val offline = Robolectric.buildActivity(Forget_pass_Activity::class.java).setup().get()
        goOffline()
        offline.findViewById<EditText>(R.id.email).setText(registered)
        offline.findViewById<View>(R.id.bn_submit).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(offline.isFinishing)
    }

    companion object {
        /**
         * The one password given to every account that account() makes; the password rules accept
         * it.
         */
        const val PASS = "Secret1"

        /** A new account made on the backend stand-in (set-up); its e-mail. */
        fun account(type: String, category: String = "", extra: Map<String, String> = emptyMap()): String {
            // nanoTime keeps each e-mail unique, so registrations do not collide across tests.
            val email = "$type${System.nanoTime()}@example.com"
            // extra is added last with +, so its keys replace the default fields of the same name.
            api("registration_v2", mapOf("email" to email, "password" to PASS, "userType" to type,
                "fullName" to "Test $type", "category" to category) + extra)
            return email
        }

        /**
         * setup() takes the activity through create, start and resume, with userType passed as an
         * intent extra.
         */
        fun openLogin(type: String): Login_Activity = Robolectric.buildActivity(Login_Activity::class.java,
            Intent(RuntimeEnvironment.getApplication(), Login_Activity::class.java).putExtra("userType", type)).setup().get()

        fun logIn(login: Activity, email: String, pass: String) {
            login.findViewById<EditText>(R.id.et_email).setText(email)
            login.findViewById<EditText>(R.id.et_pass).setText(pass)
            login.findViewById<View>(R.id.bn_login).performClick()
        }

        fun field(activity: Activity, id: Int) = activity.findViewById<EditText>(id).text.toString()

        /** The next screen started (the location-permission request that Login_Activity makes is passed over). */
        fun idleUntilStarted(activity: Activity): Intent {
            // Holds whatever nextScreen returns each time idleUntil tries again.
            var next: Intent? = null
            idleUntil { next = nextScreen(activity); next != null }
            return next!!
        }

        /**
         * Each nextStartedActivity call removes one intent, and the sequence ends at the first
         * null. Intents without a component are discarded on the way.
         */
        fun nextScreen(activity: Activity): Intent? =
            generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

        /** Taps the [row] of the category dialog, then Done. */
        fun pickCategory(dialog: Dialog, row: Int) {
            val list = dialog.findViewById<ListView>(R.id.recycler_category)
            // Idles the main looper 20 ms at a time until the ListView has laid out more than row
            // children.
            idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); list.childCount > row }
            // getChildAt counts only the rows that are laid out, so the row must be on screen.
            list.getChildAt(row).performClick()
            dialog.findViewById<Button>(R.id.bn_done).performClick()
        }

        /** Every network DISCONNECTED, as Util.isConnectingToInternet reads them. */
        fun goOffline() {
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            // Sets every network the ConnectivityManager reports to DISCONNECTED.
            cm.allNetworkInfo.forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
        }
    }
}
