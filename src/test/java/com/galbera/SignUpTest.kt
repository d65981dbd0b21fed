/*
 * Robolectric tests of the sign-up screen, opened from the login screen's lr_signup view. A vendor
 * signs up with a category picked from a dialog; a user form is refused field by field with toasts
 * before it succeeds. Refusals cover a missing category list, a taken email and no connection.
 * Login-screen steps, the wait for a started activity and going offline come from LoginTest's
 * companion. Here, openSignUp builds the screen from the captured intent and fill sets its four
 * text fields.
 */
package com.galbera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galbera.Helper.SessionManager
import com.galbera.LoginTest.Companion.PASS
import com.galbera.LoginTest.Companion.account
import com.galbera.LoginTest.Companion.goOffline
import com.galbera.LoginTest.Companion.idleUntilStarted
import com.galbera.LoginTest.Companion.nextScreen
import com.galbera.LoginTest.Companion.openLogin
import com.galbera.LoginTest.Companion.pickCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sign-up from the login screen's lr_signup, as a vendor (category from the list) and as a user. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {
    /**
     * The category list reaches the sign-up screen as the "list" extra (see the refusal test), so
     * the login screen's list must be loaded before lr_signup is tapped.
     */
    @Test
    fun vendorSignsUpWithACategoryFromTheListAndLandsOnHome() {
        val login = openLogin("vendor")
        idleUntil { login.list != null }
        val signUp = openSignUp(login)
        val email = "vendor${System.nanoTime()}@example.com"
        fill(signUp, "Vera Vendor", email, PASS, "+254712345678")
        signUp.findViewById<View>(R.id.tv_category).performClick()
        // Row 1 shows Photography, and the backend then stores category "2" for the account.
        pickCategory(ShadowDialog.getLatestDialog(), 1)
        assertEquals("Photography", signUp.findViewById<TextView>(R.id.tv_category).text.toString())
        signUp.findViewById<View>(R.id.bn_signup).performClick()

        assertEquals(Home_Activity::class.java.name, idleUntilStarted(signUp).component!!.className)
        val session = SessionManager(signUp).getUser()
        assertEquals(email, session.email)
        assertEquals("vendor", session.userType)
        assertEquals("Photography", session.category_name)
        assertEquals("2", api("login", mapOf("email" to email, "password" to PASS, "userType" to "vendor"))
            .getJSONObject("userDetail").getString("category"))
    }

    @Test
    fun userSignUpChecksEachFieldThenLandsOnHome() {
        val signUp = openSignUp(openLogin("user"))
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.tv_category).visibility)
        val email = "user${System.nanoTime()}@example.com"
        // Each case breaks one field, in the form's field order, with every earlier field valid,
        // so the toast names that field.
        for ((values, message) in listOf(
            listOf(" ", email, PASS, "0712345678") to R.string.name_blank,
            listOf("Ann", "", PASS, "0712345678") to R.string.email_blank,
            listOf("Ann", "ann.example.com", PASS, "0712345678") to R.string.email_invalid,
            listOf("Ann", email, "", "0712345678") to R.string.pass_blank,
            listOf("Ann", email, "abc", "0712345678") to R.string.pass_invalid,
            listOf("Ann", email, PASS, "07-12") to R.string.contact_invalid,
        )) {
            fill(signUp, values[0], values[1], values[2], values[3])
            signUp.findViewById<View>(R.id.bn_signup).performClick()
            assertEquals(signUp.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // None of the refused submits opened a dialog.
        assertNull(ShadowDialog.getLatestDialog())

        // Spaces around the contact are trimmed before saving, as the session check below shows.
        fill(signUp, "Ann Other", email, PASS, " 0712345678 ")
        signUp.findViewById<View>(R.id.bn_signup).performClick()
        assertEquals(Home_Activity::class.java.name, idleUntilStarted(signUp).component!!.className)
        val session = SessionManager(signUp).getUser()
        assertEquals("user", session.userType)
        assertEquals("Ann Other", session.fullName)
        assertEquals("0712345678", session.contactNumber)
    }

    @Test
    fun signUpRefusalsShowTheirToasts() {
        // A vendor screen whose "list" extra is the string "null" has no categories, so tapping
        // tv_category only gives a toast.
        val noList = Robolectric.buildActivity(SignUP_Activity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SignUP_Activity::class.java)
                .putExtra("userType", "vendor").putExtra("list", "null")).setup().get()
        noList.findViewById<View>(R.id.tv_category).performClick()
        assertEquals(noList.getString(R.string.listnotfound), ShadowToast.getTextOfLatestToast())
        fill(noList, "Vic", "vic${System.nanoTime()}@example.com", PASS, "0712345678")
        noList.findViewById<View>(R.id.bn_signup).performClick()
        assertEquals(noList.getString(R.string.categorye), ShadowToast.getTextOfLatestToast())

        val taken = account("user")
        val signUp = openSignUp(openLogin("user"))
        fill(signUp, "Ann", taken, PASS, "0712345678")
        signUp.findViewById<View>(R.id.bn_signup).performClick()
        // The taken email is refused by the backend's answer, and the dialog is no longer showing
        // once that answer has come.
        idleUntil { ShadowToast.getTextOfLatestToast() == "This email is already registered" }
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)

        // Offline, the submit is refused at once with einternet, and no next screen is started.
        goOffline()
        fill(signUp, "Ann", "new${System.nanoTime()}@example.com", PASS, "0712345678")
        signUp.findViewById<View>(R.id.bn_signup).performClick()
        assertEquals(signUp.getString(R.string.einternet), ShadowToast.getTextOfLatestToast())
        assertNull(nextScreen(signUp))
    }

    private fun openSignUp(login: Login_Activity): SignUP_Activity {
        login.findViewById<View>(R.id.lr_signup).performClick()
        val intent = idleUntilStarted(login)
        assertEquals(SignUP_Activity::class.java.name, intent.component!!.className)
        // The screen is built from the intent that lr_signup started, so it receives the extras
        // the login screen put on it.
        return Robolectric.buildActivity(SignUP_Activity::class.java, intent).setup().get()
    }

    private fun fill(signUp: Activity, name: String, email: String, pass: String, contact: String) {
        // Each call sets all four fields, so values from an earlier case never carry over.
        for ((id, text) in listOf(R.id.et_name to name, R.id.et_email to email, R.id.et_pass to pass, R.id.et_contact to contact))
            signUp.findViewById<EditText>(id).setText(text)
    }
}
