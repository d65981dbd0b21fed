/*
 * Checks Home under Robolectric on a w360dp-h740dp screen, for a user and for a vendor. It covers
 * the title and fragment each role lands on, the floating menu and the drawer rows, and the
 * Firebase user record Home publishes. It also checks how launch extras from pushes route to
 * reviews, notifications, an event or a chat, and the About Us, Terms and logout pages. Accounts
 * and posts are made through HomeFlows and the backend API, and the session is written before Home
 * is built, because Home reads it at creation. Drawer and menu clicks are followed by settle or
 * slide, so animations and fragment transactions finish before any assertion.
 */
package com.galbera

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.galbera.HomeFlows.drawerRow
import com.galbera.HomeFlows.firebase
import com.galbera.HomeFlows.home
import com.galbera.HomeFlows.logIn
import com.galbera.HomeFlows.post
import com.galbera.HomeFlows.register
import com.galbera.HomeFlows.settle
import com.galbera.HomeFlows.slide
import com.galbera.HomeFlows.waitFor
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Utils.Constants
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.About_Us_Fragment
import com.galbera.fragments.Imaginations_Fragment
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Terms_and_condition
import com.galbera.fragments.Vendor_Fragments.Events_List
import com.galbera.fragments.Vendor_Fragments.Profile_Detail
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.fragments.user_fragments.Vendors_Selection
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Home for a user and a vendor, about us, terms, logout, the screens nothing starts, and the push routing into Home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class HomeTest : AppTest() {
    /**
     * The toolbar title is the main sign of which page Home is on.
     */
    private fun title(home: Home_Activity) = home.findViewById<TextView>(R.id.tv_title_home).text.toString()
    /**
     * True only for VISIBLE, so both GONE and INVISIBLE count as not shown.
     */
    private fun shown(home: Home_Activity, id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE
    private fun drawerOpen(home: Home_Activity) = home.mDrawerLayout.isDrawerOpen(GravityCompat.START)

    /** Opens the floating menu with its own button, then taps the action [id]. */
    private fun fab(home: Home_Activity, id: Int) {
        val menu = home.findViewById<FloatingActionMenu>(R.id.menu_fab)
        // The menu's own toggle is the child that is a clans FloatingActionButton but not the
        // app's subclass; the actions are the app's subclass.
        val button = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it is com.github.clans.fab.FloatingActionButton && it !is com.galbera.fab.FloatingActionButton }
        button.performClick()
        // 500 ms lets the menu's open animation finish before it is asserted open.
        settle(500)
        assertTrue(menu.isOpened)
        // While the menu is open, the menu_back overlay is visible behind it.
        assertTrue(shown(home, R.id.menu_back))
        home.findViewById<View>(id).performClick()
        settle(500)
    }

    @Test
    fun userHomeShowsInspirationsNavigatesAndPublishesTheFirebaseUser() {
        val u = register("user")
        logIn(u)
        val home = home()
        assertEquals("Inspirations", title(home))
        assertTrue(home.getCurrentFragment() is Imaginations_Fragment)
        assertTrue(shown(home, R.id.menu_fab))
        // The drawer header shows the signed-in account's full name.
        assertEquals(u.fullName, home.findViewById<TextView>(R.id.tv_text).text.toString())

        home.findViewById<View>(R.id.iv_menuoption).performClick()
        slide(home)
        assertTrue(drawerOpen(home))
        assertEquals(listOf("Profile", "Chat", "Notifications", "About Us", "Terms and Conditions", "Log Out"),
            texts(home.findViewById<ListView>(R.id.lst_menu)))
        // The drawer panel is the DrawerLayout child that is not the main content view.
        val drawer = (0 until home.mDrawerLayout.childCount).map { home.mDrawerLayout.getChildAt(it) }.first { it.id != R.id.mainView }
        drawer.findViewById<View>(R.id.iv_back).performClick()
        slide(home)
        assertFalse(drawerOpen(home))

        fab(home, R.id.fab12)
        assertEquals("My Posts", title(home))
        assertTrue(home.getCurrentFragment() is My_Post_Fragment)
        // Choosing an action closes the menu, so its overlay is hidden again.
        assertFalse(shown(home, R.id.menu_back))
        fab(home, R.id.fab22)
        assertEquals("Vendor Categories", title(home))
        assertTrue(home.getCurrentFragment() is Vendors_Selection)
        fab(home, R.id.fab11)
        assertEquals("Inspirations", title(home))
        assertTrue(home.getCurrentFragment() is Imaginations_Fragment)
        fab(home, R.id.fab32)
        // Unlike the other actions, fab32 starts a separate activity instead of swapping Home's
        // fragment.
        assertEquals(New_Post_Activity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Firebase: signed in as <id>@sample-app.example and the user record published under users/user/<id>
        waitFor { (firebase("users/user/${u.id}") as? Map<*, *>)?.get("uid") == u.id }
        val record = firebase("users/user/${u.id}") as Map<*, *>
        val fbUser = FirebaseAuth.getInstance().currentUser!!
        assertEquals("${u.id}@sample-app.example", fbUser.email)
        assertEquals(fbUser.uid, record["firebaseId"])
        assertEquals(u.fullName, record["name"])
        assertEquals(u.email, record["email"])
        assertEquals("user", record["userType"])
        // The record's token must equal this device's Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().token, record["firebasetoken"])
    }

    @Test
    fun vendorHomeListsEventsOfItsCategoryWithTheVendorDrawer() {
        val v = register("vendor", category = "3")
        val u = register("user")
        // A user's post in the vendor's category gives the vendor's event list something to show.
        post(u, "3")
        logIn(v)
        val home = home()
        assertEquals("Events", title(home))
        assertTrue(home.getCurrentFragment() is Events_List)
        assertFalse(shown(home, R.id.menu_fab))
        val events = home.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.list_recycler)
        // The event row carries the post author's name, which is how this post is recognized among
        // any others.
        waitFor { texts(events).contains(u.fullName) }
        home.findViewById<View>(R.id.iv_menuoption).performClick()
        slide(home)
        // A vendor's drawer has two rows a user's lacks, Inspirations and My Events, which moves
        // the later rows' indexes.
        assertEquals(listOf("Profile", "Chat", "Inspirations", "My Events", "Notifications", "About Us",
            "Terms and Conditions", "Log Out"), texts(home.findViewById<ListView>(R.id.lst_menu)))
        waitFor { (firebase("users/vendor/${v.id}") as? Map<*, *>)?.get("uid") == v.id }
        val record = firebase("users/vendor/${v.id}") as Map<*, *>
        assertEquals("vendor", record["userType"])
        // The record stores the category's name, not the number sent at registration.
        assertEquals("Decoration", record["category"])
    }

    @Test
    fun pushesOpenHomeOnTheChatReviewEventOrAdminMessages() {
        // Builds the launch intent Home gets from a tapped push: message text, push type and
        // reference id under the app's constant keys.
        fun push(type: String, ref: String) = Intent(RuntimeEnvironment.getApplication(), Home_Activity::class.java)
            .putExtra(Constants.INTENT_MSG_DETAIL, "a message").putExtra(Constants.INTENT_TYPE, type)
            .putExtra(Constants.INTENT_REF_ID, ref)
        fun started(home: Home_Activity) = shadowOf(home).nextStartedActivity
        val v = register("vendor", category = "5")
        val u = register("user")
        api("user/addReview", mapOf("review_for" to v.id, "rating" to "5", "review_description" to "Lovely venue"), u.token)
        val postId = post(u, "5")
        // The chat reference is "<userId>_<vendorId>", and Home opens the chat with the other
        // party. For a room "12_34", the vendor gets chat_id 12 with userType "user", and the user
        // gets chat_id 34 with userType "vendor".
        val room = "${u.id}_${v.id}"

        logIn(v)
        // A review push opens the vendor's review list straight away and hides the top bar.
        var home = home(push(Constants.N_TYPE_REVIEW, ""))
        assertTrue(home.getCurrentFragment() is ReviewList_Fragment)
        assertFalse(shown(home, R.id.rv_top))
        waitFor { texts(home).any { it.contains("Lovely venue") } }
        home = home(push(Constants.N_TYPE_CREATED, postId))
        var next = started(home)
        assertEquals(Event_Details_Direct::class.java.name, next.component!!.className)
        // A new-post push hands the post id on under "post_data".
        assertEquals(postId, next.getStringExtra("post_data"))
        next = started(home(push(Constants.N_TYPE_CHAT, room)))
        assertEquals(Chat_Activity::class.java.name, next.component!!.className)
        assertEquals(u.id, next.getStringExtra("chat_id"))
        assertEquals("user", next.getStringExtra("userType"))
        // When the room names a vendor id that does not exist, no activity is started and Home
        // stays on the vendor's events.
        home = home(push(Constants.N_TYPE_CHAT, "${u.id}_999999"))
        assertNull(started(home))
        assertTrue(home.getCurrentFragment() is Events_List)
        // The admin_messages type opens the notification list.
        home = home(push("admin_messages", ""))
        assertTrue(home.getCurrentFragment() is Notification_List)
        assertFalse(shown(home, R.id.rv_top))
        // back on the events, the menu button opens the drawer with one tap
        home.onBackPressed()
        // Back from notifications returns to the events. Right after that, one tap on the menu
        // button must open the drawer.
        settle(1000)
        assertTrue(home.getCurrentFragment() is Events_List)
        home.findViewById<View>(R.id.iv_menuoption).performClick()
        slide(home)
        assertTrue(drawerOpen(home))

        // logIn replaces the session, so the same room now resolves to the vendor's side.
        logIn(u)
        next = started(home(push(Constants.N_TYPE_CHAT, room)))
        assertEquals(v.id, next.getStringExtra("chat_id"))
        assertEquals("vendor", next.getStringExtra("userType"))
        home = home(push("admin_messages", ""))
        assertTrue(home.getCurrentFragment() is Notification_List)
        assertFalse(shown(home, R.id.menu_fab))
        // a push tapped while the app was in the background: FCM's data keys arrive as the launch extras
        val background = Intent(RuntimeEnvironment.getApplication(), Home_Activity::class.java)
            .putExtra("type", "chat").putExtra("reference_id", room)
        // This launch carries the plain "type" and "reference_id" keys rather than the Constants
        // keys, and still opens the chat with the vendor.
        assertEquals(v.id, started(home(background)).getStringExtra("chat_id"))
    }

    @Test
    fun aboutUsShowsTheServersTextAndBackRestoresHome() {
        logIn(register("user"))
        val home = home()
        // In a user's drawer, index 3 is About Us.
        drawerRow(home, 3)
        val about = home.getCurrentFragment() as About_Us_Fragment
        // The About Us text comes from the server, so the test polls until it is bound.
        waitFor { texts(about.requireView()).any { it.contains("We bring people who plan an event together") } }
        assertFalse(shown(home, R.id.menu_fab))
        assertFalse(shown(home, R.id.rv_top))
        // While About Us is shown, the floating menu and top bar are hidden and the drawer cannot
        // be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, home.mDrawerLayout.getDrawerLockMode(GravityCompat.START))
        // The page's own back button restores Inspirations, the menu, the top bar and an unlocked
        // drawer.
        about.requireView().findViewById<View>(R.id.iv_back).performClick()
        settle(1000)
        assertTrue(home.getCurrentFragment() is Imaginations_Fragment)
        assertTrue(shown(home, R.id.menu_fab))
        assertTrue(shown(home, R.id.rv_top))
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, home.mDrawerLayout.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun aboutUsAnswersAfterTheScreenIsRebuiltAreDropped() {
        logIn(register("user"))
        val ctl = Robolectric.buildActivity(Home_Activity::class.java).setup()
        settle()
        // Runs once with a good answer and once with a failing one.
        for (fail in listOf(false, true)) {
            val held = HeldAnswers(fail)
            drawerRow(ctl.get(), 3)
            assertTrue(ctl.get().getCurrentFragment() is About_Us_Fragment)
            ctl.recreate() // the device is turned while the text loads
            settle(1000)
            // The About Us answer is released only after the activity was recreated, so it reaches
            // a screen that is gone. The rebuilt Home must still end up on Inspirations.
            held.answer()
            assertTrue(ctl.get().getCurrentFragment() is Imaginations_Fragment)
        }
    }

    @Test
    fun termsPageShowsTheBackendsPdfInTheDocsViewer() {
        logIn(register("vendor"))
        val home = home()
        // In a vendor's drawer, index 6 is Terms and Conditions.
        drawerRow(home, 6)
        val terms = home.getCurrentFragment() as Terms_and_condition
        assertFalse(shown(home, R.id.rv_top))
        val web = terms.requireView().findViewById<WebView>(R.id.webView)
        // The WebView loads the Docs viewer with the backend's terms address as its url parameter.
        assertEquals("https://docs.google.com/gview?url=${WebService.T_and_C}&overridemobile=true", shadowOf(web).lastLoadedUrl)
        // The Docs viewer itself is on Google's servers (not reachable here); the PDF it is handed is the backend's.
        val pdf = URL(WebService.T_and_C).openConnection()
        assertEquals("application/pdf", pdf.contentType)
        // The backend must serve a real PDF: the content type is checked, and so are the first
        // four bytes, which must be the PDF file signature.
        assertEquals("%PDF", String(pdf.getInputStream().use { it.readNBytes(4) }))
        home.onBackPressed()
        settle(1000)
        // Back from Terms returns a vendor to the events with the top bar shown again.
        assertTrue(home.getCurrentFragment() is Events_List)
        assertTrue(shown(home, R.id.rv_top))
    }

    @Test
    fun logOutNeedsTheNetworkThenEndsTheSessionEverywhere() {
        val u = register("user")
        logIn(u)
        val home = home()
        // Logout clears the Firebase token, so the record must exist before the test starts.
        waitFor { (firebase("users/user/${u.id}") as? Map<*, *>)?.get("uid") == u.id }
        val cm = home.getSystemService(ConnectivityManager::class.java)
        val online = cm.allNetworkInfo.toList()
        // Every network is replaced with a disconnected one; the originals are kept so they can be
        // put back.
        online.forEach { shadowOf(cm).setNetworkInfo(it.type, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, it.type, 0, false, NetworkInfo.State.DISCONNECTED)) }
        // In a user's drawer, index 5 is Log Out. With no network, it only shows a toast and the
        // session survives.
        drawerRow(home, 5)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertTrue(SessionManager(home).isLoggedIn)
        online.forEach { shadowOf(cm).setNetworkInfo(it.type, it) }

        drawerRow(home, 5)
        // With the network back, logout finishes Home, ends the session and starts Type_Selection.
        waitFor { home.isFinishing }
        assertFalse(SessionManager(home).isLoggedIn)
        assertEquals(Type_Selection::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // The Firebase record stays but its token is emptied.
        assertEquals("", (firebase("users/user/${u.id}") as Map<*, *>)["firebasetoken"])
        val after = api("user/getUser", mapOf("user_id" to u.id), u.token)
        // The backend now refuses the old auth token.
        assertEquals("fail", after.getString("status"))
    }

    @Test
    fun screensNothingStartsOpenWithTheirLayout() {
        // Profile_Activity is started with no intent and no session, and must still inflate its
        // collapsing app bar and title.
        val profile = Robolectric.buildActivity(Profile_Activity::class.java).setup().get()
        assertFalse(profile.isFinishing)
        assertTrue(profile.findViewById<View>(R.id.main_appbar) is AppBarLayout)
        assertTrue(profile.findViewById<View>(R.id.main_textview_title) is TextView)

        val v = register("vendor", category = "6")
        logIn(v)
        // Profile_Detail_Activity hosts Profile_Detail in its container, and the fragment shows
        // the signed-in vendor's name and category name.
        val detail = Robolectric.buildActivity(Profile_Detail_Activity::class.java).setup().get()
        settle()
        val fragment = detail.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(fragment is Profile_Detail)
        waitFor { texts(detail).containsAll(listOf(v.fullName, "Cakes")) }

        val image = WebService.Base + "uploads/inspiration/1.png"
        val zoom = Robolectric.buildActivity(Zoom_image_Activity::class.java,
            Intent(RuntimeEnvironment.getApplication(), Zoom_image_Activity::class.java).putExtra(Constants.DATA_IMAGE, image)).setup().get()
        assertFalse(zoom.isFinishing)
        // The URL passed under Constants.DATA_IMAGE must be readable back under the key
        // "IMAGE_data".
        assertEquals(image, zoom.intent.getStringExtra("IMAGE_data"))
        // The image loads asynchronously; the check passes once a drawable is set on the view.
        waitFor { zoom.findViewById<ImageView>(R.id.image_view).drawable != null }
    }
}
