package com.galbera

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.galbera.Helper.SessionManager
import com.galbera.Models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Set-up and steps that HomeTest and ListsTest share: accounts on the backend stand-in, the session, Home. */
internal object HomeFlows {
    class Account(val id: String, val token: String, val fullName: String, val email: String, val detail: JSONObject)

    /** Signs up a user or vendor (vendors in [category]) through registration_v2. */
    fun register(type: String, category: String = "1"): Account {
        val n = System.nanoTime()
        val params = mutableMapOf("email" to "$type$n@t2.example", "password" to "Secret@1", "userType" to type, "fullName" to "${type.uppercase()} $n")
        if (type == "vendor") params["category"] = category
        val d = api("registration_v2", params).getJSONObject("userDetail")
        return Account(d.getString("id"), d.getString("authToken"), d.getString("fullName"), d.getString("email"), d)
    }

    /** The session the login screen stores for [a]. */
    fun logIn(a: Account) {
        val user = Gson().fromJson(a.detail.toString(), User::class.java)
        SessionManager(RuntimeEnvironment.getApplication()).createSession(user, false, a.email, "Secret@1")
    }

    /** A post by [author] in [category]; returns its id. */
    fun post(author: Account, category: String, address: String = "Hall ${System.nanoTime()}"): String =
        api("post/createPost", mapOf("event_category" to category, "event_type" to "2", "event_date" to "2031-6-20",
            "event_time" to "18:30", "guest_number" to "80", "budget_from" to "500", "address" to address,
            "description" to "Evening party", "currency_code" to "USD"), author.token)
            .getJSONObject("postDetail").getString("id")

    fun home(intent: Intent? = null): Home_Activity {
        val home = Robolectric.buildActivity(Home_Activity::class.java, intent).setup().get()
        settle()
        return home
    }

    /** Lets [ms] of main-looper time pass (animations, posted delays, fragment transactions). */
    fun settle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Like idleUntil, but the looper's clock moves on too, so animation frames run while waiting. */
    fun waitFor(done: () -> Boolean) = idleUntil { settle(20); done() }

    /** The drawer's slide, frame by frame: DrawerLayout moves in computeScroll, which Robolectric's frames do not call. */
    fun slide(home: Home_Activity) = repeat(40) { home.mDrawerLayout.computeScroll(); settle(16) }

    /** Opens the drawer with the menu button and taps its row [i]. */
    fun drawerRow(home: Home_Activity, i: Int) {
        home.findViewById<View>(R.id.iv_menuoption).performClick()
        slide(home)
        val list = home.findViewById<ListView>(R.id.lst_menu)
        list.getChildAt(i - list.firstVisiblePosition).performClick()
        slide(home)
    }

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    fun row(list: RecyclerView, text: String): View = rows(list).first { v -> texts(v).any { it.contains(text) } }

    /** The value at [path] in the Firebase stand-in's tree. */
    fun firebase(path: String): Any? {
        var ref = FirebaseDatabase.getInstance().reference
        path.split("/").forEach { ref = ref.child(it) }
        var snap: DataSnapshot? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snap = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        idleUntil { snap != null }
        return snap!!.value
    }
}
