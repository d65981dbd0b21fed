package com.galbera

import com.galbera.ChatSetup.account
import com.galbera.ChatSetup.confirm
import com.galbera.ChatSetup.conversation
import com.galbera.ChatSetup.history
import com.galbera.ChatSetup.message
import com.galbera.ChatSetup.open
import com.galbera.ChatSetup.publishAdmin
import com.galbera.ChatSetup.read
import com.galbera.ChatSetup.room
import com.galbera.ChatSetup.rows
import com.galbera.ChatSetup.send
import com.galbera.ChatSetup.signIn
import com.galbera.ChatSetup.views
import com.galbera.ChatSetup.write
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbera.Custom_Views.CusDialog_zoom_view
import com.galbera.Helper.CustomAlertDialog
import com.galbera.Helper.SessionManager
import com.galbera.Models.Block
import com.galbera.Models.Chat_Histroy
import com.galbera.Models.FireBaseUser
import com.galbera.Models.Message_New
import com.galbera.Models.User
import com.galbera.Utils.Util
import com.galbera.fcm.MyFirebaseMessagingService
import com.galbera.fragments.ChatHIstory_Fragment
import com.galbera.fragments.Chat_Fragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Set-up and looks shared by ChatTest and PushTest: accounts on the backend stand-in, what another
 * device writes into the Firebase stand-in, and what the chat screens show.
 */
internal object ChatSetup {
    private val db get() = FirebaseDatabase.getInstance().reference

    /** A new backend account ("user" or "vendor"); its profile is published as its own Home_Activity does. */
    fun account(type: String): User {
        val n = System.nanoTime()
        val p = mutableMapOf("email" to "c$n@chat.example", "password" to "Secret@123", "userType" to type,
            "fullName" to "$type $n".replaceFirstChar { it.uppercase() })
        if (type == "vendor") p["category"] = "2"
        val u = Gson().fromJson(api("registration_v2", p).getJSONObject("userDetail").toString(), User::class.java)
        db.child("users/$type/${u.id}").setValue(FireBaseUser(u, "uid$n").also { it.firebasetoken = "tok$n" })
        return u
    }

    /** The admin's profile, as the admin's device publishes it. */
    fun publishAdmin() = db.child("users/user/1").setValue(FireBaseUser().also { it.name = "Admin"; it.uid = "1"; it.userType = "user" })

    /** Logs [u] in on this device. */
    fun signIn(u: User) = SessionManager(RuntimeEnvironment.getApplication()).createSession(u, false, "", "")

    /** A write by another device. */
    fun write(path: String, value: Any?) = db.child(path).setValue(value)

    /** A message of [from] as its app writes it into a room. */
    fun message(from: User, text: String) = Message_New().also {
        it.message = text; it.op_id = from.id; it.op_name = from.fullName; it.timestamp = ServerValue.TIMESTAMP
    }

    /** [owner]'s inbox row for [other], as the sending app writes it. */
    fun history(owner: User, other: User, text: String, time: Any = ServerValue.TIMESTAMP) =
        write("chat_history/${owner.id}/${other.id}", Chat_Histroy(Message_New().also { it.message = text; it.timestamp = time })
            .also { it.op_id = other.id; it.op_name = other.fullName; it.profilePic = other.thumbImage })

    /** The raw value at [path], as a listener reads it. */
    fun read(path: String): Any? {
        var got: Any? = null
        var done = false
        db.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { got = s.value; done = true }
            override fun onCancelled(e: DatabaseError) {}
        })
        idleUntil { done }
        return got
    }

    /** The messages of a room, in key order. */
    @Suppress("UNCHECKED_CAST")
    fun room(key: String) = ((read("chat_rooms/$key") as Map<String, Map<String, Any?>>?) ?: emptyMap()).toSortedMap().values.toList()

    /** Opens the conversation with [other] as a list row or a detail screen does (the other party's id and type). */
    fun open(other: User): ActivityController<Chat_Activity> = Robolectric.buildActivity(Chat_Activity::class.java,
        Intent(RuntimeEnvironment.getApplication(), Chat_Activity::class.java).putExtra("chat_id", other.id).putExtra("userType", other.userType)).setup()

    /** The conversation on top, once the other party's profile has loaded (its name is the title). */
    fun conversation(a: Chat_Activity, name: String): Chat_Fragment {
        idleUntil { a.getCurrentFragment() is Chat_Fragment && a.title_head.text.toString() == name }
        return a.getCurrentFragment() as Chat_Fragment
    }

    fun send(f: Chat_Fragment, text: String) {
        f.requireView().findViewById<EditText>(R.id.msg).setText(text)
        f.requireView().findViewById<View>(R.id.send_btn).performClick()
    }

    /** Taps a header icon and confirms the dialog; returns its question. */
    fun confirm(a: Activity, icon: Int): String {
        a.findViewById<View>(icon).performClick()
        val d = ShadowDialog.getLatestDialog() as CustomAlertDialog
        val question = d.findViewById<TextView>(R.id.txt_pop10_message).text.toString()
        d.findViewById<View>(R.id.done).performClick()
        return question
    }

    /** The texts a list shows, laid out on a tall screen. */
    fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return texts(list)
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)!!) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else emptyList())
}

/** The inbox, a conversation, block and delete; the room key, block states, delete, row times. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun inboxFromTheDrawerShowsChatsLiveAndAfterRefresh() {
        val me = account("user")
        val hall = account("vendor")
        val cake = account("vendor")
        history(me, hall, "Is the hall free?")
        signIn(me)
        val home = Robolectric.buildActivity(Home_Activity::class.java).setup().get()
        val drawer = home.findViewById<ListView>(R.id.lst_menu)
        drawer.adapter.getView(1, null, drawer).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(Chat_Activity::class.java.name, next.component!!.className)
        val closing = Robolectric.buildActivity(Chat_Activity::class.java, next).setup()
        val inbox = closing.get()
        val list = inbox.findViewById<RecyclerView>(R.id.messageRecyclerView)
        // the row: the vendor's name and category from its profile, the last message, today's time
        idleUntil { rows(list).containsAll(listOf(hall.fullName, "Photography", "Is the hall free?")) }
        assertTrue(rows(list).any { Regex(" \\d{1,2}:\\d\\d [AP]M ").matches(it) })
        // a new message in that chat replaces the row's text live
        history(me, hall, "Yes, on Saturday")
        idleUntil { "Yes, on Saturday" in rows(list) }
        assertFalse("Is the hall free?" in rows(list))
        // a chat begun elsewhere shows after a pull to refresh, ordered by time, its date as a day
        val march = Calendar.getInstance().apply { set(2021, Calendar.MARCH, 4, 12, 0) }.timeInMillis
        history(me, cake, "Cake sizes?", march)
        val swipe = inbox.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { rows(list).containsAll(listOf(cake.fullName, "Cake sizes?", "04 Mar 2021 ")) }
        val shown = rows(list)
        assertTrue(shown.indexOf(hall.fullName) < shown.indexOf(cake.fullName))
        assertEquals(View.GONE, inbox.findViewById<View>(R.id.nochat).visibility)
        // the chat that showed on refresh updates live too
        history(me, cake, "Two tiers, please", march)
        idleUntil { "Two tiers, please" in rows(list) }
        // a chat opened from the inbox and left, and the inbox once closed, take in no more changes
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val left = conversation(inbox, hall.fullName)
        inbox.onBackPressed()
        idleUntil { inbox.title_head.text.toString() == "Chat" }
        val closed = inbox.getCurrentFragment() as ChatHIstory_Fragment
        write("chat_rooms/${me.id}_${hall.id}/m1", message(hall, "Still there?"))
        closing.pause().stop().destroy()
        history(me, hall, "Call me")
        read("chat_history/${me.id}")
        assertEquals(0, left.messageRecyclerView.adapter!!.itemCount)
        assertEquals("Yes, on Saturday", closed.hash[hall.id]!!.message)
    }

    @Test
    fun conversationShowsLiveMessagesSendsTextAndAPhotoAndZoomsIt() {
        val me = account("user")
        val v = account("vendor")
        signIn(me)
        val c = open(v)
        val a = c.get()
        val f = conversation(a, v.fullName)
        val key = "${me.id}_${v.id}"
        send(f, "Are you free on Friday?")
        idleUntil { "Are you free on Friday?" in rows(f.messageRecyclerView) }
        assertEquals("", f.msg.text.toString())
        val sent = room(key).single()
        assertEquals(me.id, sent["op_id"])
        assertTrue(sent["timestamp"] is Long)
        // both inboxes: each names the other party
        assertEquals(me.fullName, read("chat_history/${v.id}/${me.id}/op_name"))
        assertEquals(v.fullName, read("chat_history/${me.id}/${v.id}/op_name"))
        assertEquals("Are you free on Friday?", read("chat_history/${v.id}/${me.id}/message"))
        // the other side's answer arrives live, on the other side of the screen
        val answer = FirebaseDatabase.getInstance().reference.child("chat_rooms/$key").push()
        answer.setValue(message(v, "Yes, I am."))
        idleUntil { "Yes, I am." in rows(f.messageRecyclerView) }
        assertEquals(R.id.o_text, views(f.messageRecyclerView, TextView::class.java).first { it.text.toString() == "Yes, I am." }.id)
        // a photo from the camera
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        fun photo() {
            f.requireView().findViewById<View>(R.id.image_get).performClick()
            val menu = views(shadowOf(app).latestPopupWindow.contentView, ListView::class.java).single()
            menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.pop1 }, 0L)
            val camera = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            File(Environment.getExternalStorageDirectory(), "image.jpg").outputStream().use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
        }
        photo()
        val banner = f.requireView().findViewById<TextView>(R.id.text_message)
        idleUntil { banner.text.toString() != "Uploading Image" }
        assertEquals("Image uploaded successfully", banner.text.toString())
        idleUntil { room(key).size == 3 }
        val url = room(key).last()["imageURL"] as String
        assertTrue(url, url.contains("Images/$key/") && File(Uri.parse(url).path!!).length() > 0)
        assertEquals("", read("chat_history/${v.id}/${me.id}/message"))
        // the photo's row, tapped, opens the zoom view
        idleUntil { rows(f.messageRecyclerView).isNotEmpty() && views(f.messageRecyclerView, ImageView::class.java).any { it.id == R.id.m_img && it.isShown } }
        views(f.messageRecyclerView, ImageView::class.java).first { it.id == R.id.m_img && it.isShown }.performClick()
        val zoom = ShadowDialog.getLatestDialog()
        assertTrue(zoom is CusDialog_zoom_view && zoom.isShowing)
        // Picasso's dispatcher batches on the clock: let it run
        idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); zoom.findViewById<ImageView>(R.id.image_view).drawable != null }
        zoom.dismiss()
        // their app edits the answer, then deletes it for everyone
        write("chat_rooms/$key/${answer.key}/message", "Yes, till noon.")
        idleUntil { "Yes, till noon." in rows(f.messageRecyclerView) }
        assertFalse("Yes, I am." in rows(f.messageRecyclerView))
        write("chat_rooms/$key/${answer.key}", null)
        idleUntil { "Yes, till noon." !in rows(f.messageRecyclerView) }
        // another photo, and the user leaves while it uploads: it is still sent
        photo()
        c.pause().stop().destroy()
        idleUntil { room(key).size == 3 }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun headerIconsBlockUnblockAndDeleteTheConversation() {
        val me = account("user")
        val v = account("vendor")
        signIn(me)
        val a = open(v).get()
        val f = conversation(a, v.fullName)
        val key = "${me.id}_${v.id}"
        send(f, "First message")
        idleUntil { "First message" in rows(f.messageRecyclerView) }
        assertEquals(a.getString(R.string.block_chat), confirm(a, R.id.right_icon))
        idleUntil { read("block/$key/id") == me.id && f.msg.alpha == 0.5f }
        send(f, "Second message")
        assertEquals("You blocked ${v.fullName}. Can't send any message ☹", ShadowToast.getTextOfLatestToast())
        assertEquals(a.getString(R.string.unblock_chat), confirm(a, R.id.right_icon))
        idleUntil { read("block/$key") == null && f.msg.alpha == 1f }
        assertEquals(1, room(key).size)
        assertEquals(a.getString(R.string.delete_chat), confirm(a, R.id.right_icon2))
        idleUntil { ShadowToast.getTextOfLatestToast() == "Deleted Successfully " }
        assertNull(read("chat_history/${me.id}/${v.id}"))
        assertEquals(me.id, room(key).single()["deleteby"])
        assertFalse("First message" in rows(f.messageRecyclerView))
    }

    @Test
    fun bothSidesMeetInTheUserFirstRoomAndAdminRoomsStartWithOne() {
        val u = account("user")
        val v = account("vendor")
        // the vendor opens the post's author, as Event_details does
        signIn(v)
        val byVendor = open(u)
        send(conversation(byVendor.get(), u.fullName), "Hello from the vendor")
        assertEquals("${u.id}_${v.id}", MyFirebaseMessagingService.CHAT_ROOM)
        byVendor.pause().stop().destroy()
        assertEquals("", MyFirebaseMessagingService.CHAT_ROOM)
        // the user opens the vendor and finds it in the same room
        signIn(u)
        val byUser = open(v)
        val f = conversation(byUser.get(), v.fullName)
        assertEquals("${u.id}_${v.id}", MyFirebaseMessagingService.CHAT_ROOM)
        idleUntil { "Hello from the vendor" in rows(f.messageRecyclerView) }
        byUser.pause().stop().destroy()
        // admin rows are pinned first; each side's admin room is "1_<own id>", without block or delete
        publishAdmin()
        val admin = User().also { it.id = "1"; it.fullName = "Admin" }
        for (me in listOf(u, v)) {
            history(me, admin, "Welcome", 1000L)
            signIn(me)
            val inbox = Robolectric.buildActivity(Chat_Activity::class.java).setup().get()
            val list = inbox.findViewById<RecyclerView>(R.id.messageRecyclerView)
            val other = if (me == u) v.fullName else u.fullName
            idleUntil { rows(list).containsAll(listOf("Admin", other)) }
            assertTrue(rows(list).indexOf("Admin") < rows(list).indexOf(other))
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            conversation(inbox, "Admin")
            assertEquals("1_${me.id}", MyFirebaseMessagingService.CHAT_ROOM)
            assertEquals(View.GONE, inbox.right_icon.visibility)
            assertEquals(View.GONE, inbox.right_icon2.visibility)
            inbox.onBackPressed()
            idleUntil { inbox.title_head.text.toString() == "Chat" }
            assertEquals("", MyFirebaseMessagingService.CHAT_ROOM)
        }
    }

    @Test
    fun blockStatesShowAsTheirsBothAndMine() {
        val u = account("user")
        val v = account("vendor")
        signIn(u)
        val a = open(v).get()
        val f = conversation(a, v.fullName)
        val key = "${u.id}_${v.id}"
        val theyBlocked = "You are blocked by ${v.fullName}. Can't send any message. ☹"
        // theirs: the vendor's app blocks
        write("block/$key", Block().also { it.id = v.id; it.timestamp = ServerValue.TIMESTAMP })
        idleUntil { f.msg.alpha == 0.5f }
        send(f, "Hello?")
        assertEquals(theyBlocked, ShadowToast.getTextOfLatestToast())
        f.requireView().findViewById<View>(R.id.image_get).performClick()
        assertEquals(theyBlocked, ShadowToast.getTextOfLatestToast())
        // both: blocking them too
        assertEquals(a.getString(R.string.block_chat), confirm(a, R.id.right_icon))
        idleUntil { read("block/$key/id") == "both" }
        send(f, "Hello?")
        assertEquals("You blocked ${v.fullName}. Can't send any message ☹", ShadowToast.getTextOfLatestToast())
        // unblocking leaves their block
        assertEquals(a.getString(R.string.unblock_chat), confirm(a, R.id.right_icon))
        idleUntil { read("block/$key/id") == v.id }
        send(f, "Hello?")
        assertEquals(theyBlocked, ShadowToast.getTextOfLatestToast())
        // they unblock: the chat is open again
        write("block/$key", null)
        idleUntil { f.msg.alpha == 1f }
        send(f, "Hello again")
        idleUntil { room(key).map { it["message"] } == listOf("Hello again") }
        // mine, as the vendor's screen shows it
        assertEquals(a.getString(R.string.block_chat), confirm(a, R.id.right_icon))
        idleUntil { read("block/$key/id") == u.id }
        signIn(v)
        val theirs = conversation(open(u).get(), u.fullName)
        idleUntil { theirs.msg.alpha == 0.5f }
        send(theirs, "Why?")
        assertEquals("You are blocked by ${u.fullName}. Can't send any message. ☹", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteHidesTheChatForMeAndLeavesItToTheOtherSide() {
        val u = account("user")
        val v = account("vendor")
        val key = "${u.id}_${v.id}"
        signIn(u)
        val byUser = open(v)
        val fu = conversation(byUser.get(), v.fullName)
        send(fu, "u1")
        FirebaseDatabase.getInstance().reference.child("chat_rooms/$key").push().setValue(message(v, "v1"))
        idleUntil { rows(fu.messageRecyclerView).containsAll(listOf("u1", "v1")) }
        confirm(byUser.get(), R.id.right_icon2)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Deleted Successfully " }
        assertNull(read("chat_history/${u.id}/${v.id}"))
        assertNotNull(read("chat_history/${v.id}/${u.id}"))
        assertEquals(listOf(u.id, u.id), room(key).map { it["deleteby"] })
        byUser.pause().stop().destroy()
        // the vendor still has the whole conversation, and answers
        signIn(v)
        val byVendor = open(u)
        val fv = conversation(byVendor.get(), u.fullName)
        idleUntil { rows(fv.messageRecyclerView).containsAll(listOf("u1", "v1")) }
        send(fv, "v2")
        idleUntil { read("chat_history/${u.id}/${v.id}/message") == "v2" }
        // the vendor deletes too: what both deleted leaves the room, the rest is marked
        confirm(byVendor.get(), R.id.right_icon2)
        idleUntil { room(key).size == 1 }
        assertEquals(listOf("v2" to v.id), room(key).map { it["message"] to it["deleteby"] })
        byVendor.pause().stop().destroy()
        signIn(u)
        val again = conversation(open(v).get(), v.fullName)
        idleUntil { "v2" in rows(again.messageRecyclerView) }
        assertFalse(rows(again.messageRecyclerView).any { it == "u1" || it == "v1" })
    }

    @Test
    fun rowTimesAreTheClockForTodayAndTheDayOtherwise() {
        val now = System.currentTimeMillis()
        assertTrue(Regex(" \\d{1,2}:\\d\\d [AP]M ").matches(Util.getChatTime(now)))
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertTrue(Regex("\\d\\d [A-Z][a-z]{2} \\d{4} ").matches(Util.getChatTime(tomorrow.timeInMillis)))
        assertEquals("", Util.getChatTime(null))
    }
}
