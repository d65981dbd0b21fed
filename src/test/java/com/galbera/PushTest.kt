package com.galbera

import com.galbera.ChatSetup.account
import com.galbera.ChatSetup.conversation
import com.galbera.ChatSetup.open
import com.galbera.ChatSetup.read
import com.galbera.ChatSetup.rows
import com.galbera.ChatSetup.send
import com.galbera.ChatSetup.signIn
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.galbera.fcm.MyFirebaseMessagingService
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** A chat message goes out as an FCM push; an incoming push is a notification that opens Home on its subject. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    private val notifications get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /** The pushes the FCM stand-in accepted for [token], once there are [count]. */
    private fun sentTo(token: String, count: Int): List<JSONObject> {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            val c = URL("https://fcm.googleapis.com/fcm/sent").openConnection() as HttpsURLConnection
            val all = JSONArray(c.inputStream.bufferedReader().readText())
            val mine = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.optString("to") == token }
            if (mine.size >= count || System.currentTimeMillis() > end) return mine
            Thread.sleep(100)
        }
    }

    /** This device receives a push with [data]: the notification it shows, if any. */
    private fun receive(data: Map<String, String>): Notification? {
        notifications.cancelAll()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("app").setData(data).build())
        return shadowOf(notifications).allNotifications.singleOrNull()
    }

    private fun push(type: String, ref: String) = mapOf("title" to "Galbera", "body" to "News", "type" to type, "reference_id" to ref)

    /** Taps the notification: Home, as it opens from it. */
    private fun tap(n: Notification): Home_Activity {
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(Home_Activity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(Home_Activity::class.java, intent).setup().get()
    }

    private fun started(home: Home_Activity): List<Intent> = generateSequence { shadowOf(home).nextStartedActivity }.toList()

    @Test
    fun chatMessageIsPushedAndItsNotificationOpensTheChat() {
        val u = account("user")
        val v = account("vendor")
        val token = read("users/vendor/${v.id}/firebasetoken") as String
        signIn(u)
        val chat = open(v)
        val f = conversation(chat.get(), v.fullName)
        send(f, "Can you do a wedding in May?")
        send(f, "We expect about two hundred guests, mostly family and friends.")
        // each push goes out on its own background call, so they may arrive in either order
        val pushes = sentTo(token, 2).map { it.getJSONObject("data") }.sortedBy { it.getString("body").trim() }
        assertEquals(listOf("Can you do a wedding in May?", " We expect about two hundred guests, mostly family..."), pushes.map { it.getString("body") })
        val data = pushes[0]
        assertEquals(listOf(u.fullName, "chat", "${u.id}_${v.id}"), listOf("title", "type", "reference_id").map { data.getString(it) })
        chat.pause().stop().destroy()
        // the vendor's phone gets it
        signIn(v)
        val shown = receive(data.keys().asSequence().associateWith { data.getString(it) })!!
        assertEquals(u.fullName, shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Can you do a wedding in May?", shown.extras.getString(Notification.EXTRA_TEXT))
        val tapped = started(tap(shown)).single { it.component?.className == Chat_Activity::class.java.name }
        assertEquals(listOf(u.id, "user"), listOf(tapped.getStringExtra("chat_id"), tapped.getStringExtra("userType")))
        val reply = Robolectric.buildActivity(Chat_Activity::class.java, tapped).setup().get()
        val room = conversation(reply, u.fullName)
        idleUntil { "Can you do a wedding in May?" in rows(room.messageRecyclerView) }
    }

    @Test
    fun pushesRouteByTypeAndTheOpenRoomIsNotNotified() {
        val u = account("user")
        val v = account("vendor")
        val key = "${u.id}_${v.id}"
        // the vendor has this room open: its messages make no notification, other rooms' do
        signIn(v)
        val chat = open(u)
        conversation(chat.get(), u.fullName)
        assertNull(receive(push("chat", key)))
        assertNotNull(receive(push("chat", "${u.id}_999")))
        chat.pause().stop().destroy()
        // a vendor: a review opens the reviews, a new post its event, an admin message the notifications
        val reviews = tap(receive(push("user_review", "7"))!!)
        idleUntil { reviews.supportFragmentManager.fragments.any { it is ReviewList_Fragment } }
        val event = started(tap(receive(push("post_create", "42"))!!)).single { it.component?.className == Event_Details_Direct::class.java.name }
        assertEquals("42", event.getStringExtra("post_data"))
        val admin = tap(receive(push("admin_messages", ""))!!)
        idleUntil { admin.supportFragmentManager.fragments.any { it is Notification_List } }
        // a chat of a room that is not the vendor's opens nothing
        assertEquals(emptyList<Intent>(), started(tap(receive(push("chat", "${u.id}_999"))!!)).filter { it.component?.className == Chat_Activity::class.java.name })
        // a user: a chat opens the vendor's conversation
        signIn(u)
        val tapped = started(tap(receive(push("chat", key))!!)).single { it.component?.className == Chat_Activity::class.java.name }
        assertEquals(listOf(v.id, "vendor"), listOf(tapped.getStringExtra("chat_id"), tapped.getStringExtra("userType")))
    }
}
