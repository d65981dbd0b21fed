/*
 * Walks the vendor's side of events through real screens under Robolectric. Each test creates
 * accounts and posts through fx, signs in, builds Home, and reaches Event_details or
 * Event_Details_Direct from a list row or a push-style intent. After every click, the test reads
 * the shadow's next started intent and builds the activity from it, so each check of a started
 * screen must come straight after the click that started it. Anything loaded asynchronously is
 * polled with fx.waitFor. The author's side is then checked by signing in as the author on a fresh
 * Home.
 */
package com.galbera

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Vendor_Fragments.Events_List
import com.galbera.fragments.Vendor_Fragments.MyEvents_Fragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The events list → detail → "I'm doing" or chat, the events I am doing, an event opened by id. */
@RunWith(RobolectricTestRunner::class)
class EventsTest : AppTest() {
    /**
     * Every test here goes through this one helper object for accounts, posts, sign-in, lists and
     * rows.
     */
    private val fx = PostFixtures

    @Test
    fun vendorDoesAnEventFromTheListAndTheAuthorSeesIt() {
        val author = fx.account("user", name = "Paula Planner")
        // The nano-time suffix makes the address unique, so this post's row can be found, and
        // later proven absent, whatever other posts already exist.
        val address = "Lakeside ${System.nanoTime()}"
        fx.post(author.getString("authToken"), category = "4", type = "2", address = address)
        fx.signIn(fx.account("vendor", "4", "Vic Vendor"))
        val home = fx.home()
        assertEquals(home.getString(R.string.t_events), home.findViewById<TextView>(R.id.tv_title_home).text.toString())
        val list = fx.list(home, Events_List::class)
        // The list fills from a network answer, so row 0 is read only once at least one item is
        // bound.
        fx.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val row = fx.row(list, 0)
        // The row's texts are the failure message, so a missing string shows what the row actually
        // held.
        assertTrue(texts(row).toString(), texts(row).containsAll(listOf(address, "Paula Planner", "Wedding", "$500-$1000")))

        row.performClick()
        // nextStartedActivity removes and returns the intent the click started, so the detail
        // below is built from exactly the extras the row passed.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Event_details::class.java.name, started.component!!.className)
        val ctl = Robolectric.buildActivity(Event_details::class.java, started).setup()
        val detail = ctl.get()
        assertTrue(texts(detail).containsAll(listOf(address, "Paula Planner", "Garden party", "Wedding", "5551234567")))
        detail.findViewById<View>(R.id.chat).performClick()
        chatWith(home, author)

        detail.findViewById<View>(R.id.bn_ido).performClick()
        // Success is seen only through the toast. waitFor keeps the looper moving until the
        // request's answer has shown it.
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "You are doing this event now" }
        assertTrue(detail.isFinishing)
        // The finished detail is driven through the rest of its lifecycle before the list is
        // reloaded.
        ctl.pause().stop().destroy()
        val again = fx.list(home, Events_List::class, list)
        fx.waitFor { again.adapter != null }
        // Once the vendor does the post, the post's unique address must be gone from the reloaded
        // list.
        assertFalse(texts(again).contains(address))

        // the author: one interested vendor on the post, and a notification
        fx.signIn(author)
        val userHome = fx.home()
        // A direct click on the floating action that shows the author's posts; no menu opening is
        // needed for performClick.
        userHome.findViewById<View>(R.id.fab12).performClick()
        val mine = fx.myPosts(userHome)
        fx.waitFor { mine.adapter?.itemCount == 1 }
        // The single post's interested count must read 1, for the one vendor who just took it.
        assertEquals("1", fx.row(mine, 0).findViewById<TextView>(R.id.intrested).text.toString())
        // In the user's drawer, index 2 is Notifications.
        fx.drawerRow(userHome, 2)
        val page = fx.shown(userHome, Notification_List::class)
        fx.waitFor { page.findViewById<RecyclerView>(R.id.list_recycler).adapter?.itemCount == 1 }
        val notes = texts(page)
        // The notification starts with the vendor's name, the vendor's category name in brackets,
        // and the event type.
        assertTrue(notes.toString(), notes.any { it.startsWith("Vic Vendor (Music and DJ) is doing your Wedding") })
    }

    @Test
    fun vendorsOwnEventsOpenReadOnly() {
        val author = fx.account("user", name = "Olga Owner")
        val post = fx.post(author.getString("authToken"), category = "5", type = "4")
        val vendor = fx.account("vendor", "5")
        fx.signIn(vendor)
        val home = fx.home()
        // In a vendor's drawer, index 3 is My Events.
        fx.drawerRow(home, 3)
        var page = fx.shown(home, MyEvents_Fragment::class)
        fx.waitFor { page.findViewById<RecyclerView>(R.id.list_recycler).adapter != null }
        // Before the vendor does anything, My Events shows its empty state and the "not doing"
        // text.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.no_post).visibility)
        assertTrue(texts(page).containsAll(listOf("My Events", home.getString(R.string.notdoing))))
        home.onBackPressed()

        // The vendor is set as doing the post outside the UI, so My Events has exactly one row to
        // show.
        fx.doing(post, vendor)
        fx.drawerRow(home, 3)
        page = fx.shown(home, MyEvents_Fragment::class, page)
        val list = page.findViewById<RecyclerView>(R.id.list_recycler)
        fx.waitFor { list.adapter?.itemCount == 1 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.no_post).visibility)
        val row = fx.row(list, 0)
        assertTrue(texts(row).containsAll(listOf("Corporate event", post.getString("address"), "Olga Owner")))
        row.findViewById<View>(R.id.moredetails).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Event_details::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(Event_details::class.java, started).setup().get()
        assertTrue(texts(detail).containsAll(listOf(post.getString("address"), "Olga Owner", "Corporate event")))
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.bn_ido).visibility)
        assertFalse(detail.findViewById<View>(R.id.bn_ido).isEnabled)
    }

    @Test
    fun eventOpenedByIdFromPushThenChatOrDoing() {
        val author = fx.account("user", name = "Dora Direct")
        val post = fx.post(author.getString("authToken"), category = "6", type = "6")
        fx.signIn(fx.account("vendor", "6"))
        // The extras mimic a push about a new post. Home reads them at launch and starts
        // Event_Details_Direct for that post id.
        val push = Intent(org.robolectric.RuntimeEnvironment.getApplication(), Home_Activity::class.java)
            .putExtra("type", "post_create").putExtra("reference_id", post.getString("id"))
        val home = fx.home(push)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Event_Details_Direct::class.java.name, started.component!!.className)
        val direct = Robolectric.buildActivity(Event_Details_Direct::class.java, started).setup().get()
        // The direct screen loads the post by id; its post field stays null until the answer
        // arrives.
        fx.waitFor { direct.post != null }
        assertTrue(texts(direct).containsAll(listOf(post.getString("address"), "Dora Direct", "Graduation", "Garden party")))
        direct.findViewById<View>(R.id.chat).performClick()
        chatWith(home, author)

        direct.findViewById<View>(R.id.bn_ido).performClick()
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "You are doing this event now" }
        assertTrue(direct.isFinishing)
        // Building the direct screen again from the same intent now finds the vendor already doing
        // the post, so the button comes up hidden and disabled.
        val reopened = Robolectric.buildActivity(Event_Details_Direct::class.java, started).setup().get()
        fx.waitFor { reopened.post != null }
        assertEquals(View.INVISIBLE, reopened.findViewById<View>(R.id.bn_ido).visibility)
        assertFalse(reopened.findViewById<View>(R.id.bn_ido).isEnabled)

        // An id with no post behind it ends in the "Post not found" toast, and post stays null.
        val gone = Robolectric.buildActivity(Event_Details_Direct::class.java, Intent().putExtra("post_data", "999999")).setup().get()
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "Post not found" }
        assertEquals(null, gone.post)
    }

    /**
     * The chat intent must name the author's id as chat_id, with userType "user" as the other
     * party's type.
     */
    private fun chatWith(home: Home_Activity, author: JSONObject) {
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(Chat_Activity::class.java.name, chat.component!!.className)
        assertEquals(author.getString("id"), chat.getStringExtra("chat_id"))
        assertEquals("user", chat.getStringExtra("userType"))
    }
}
