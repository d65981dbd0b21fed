/*
 * Robolectric tests that drive the post screens through taps, spinner picks, picker dialogs and
 * the Places box: the new-post form, My posts with its paging and refresh, the edit, read-only and
 * delete screens, and the interested-vendors list. Each test builds its data first through
 * PostFixtures: it registers accounts and creates posts or vendor interest through `api`, then
 * writes the session with `signIn` before it builds Home or a form. The screens are then stepped
 * with `waitFor`, which advances the main looper a frame at a time. Results are checked in the
 * latest toast, in list rows, and in what `post/getPostList` returns afterwards.
 */
package com.galbera

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbera.Helper.SessionManager
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.Event_Type
import com.galbera.Models.User
import com.galbera.fragments.Imaginations_Fragment
import com.galbera.fragments.user_fragments.Inrested_Vendor_Fragment
import com.galbera.fragments.user_fragments.My_Post_Fragment
import com.galbera.fragments.user_fragments.VendorDetail_Fragment
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.util.Locale
import kotlin.reflect.KClass

/** Create a post, my posts, edit / read-only / delete, interested vendors. */
@RunWith(RobolectricTestRunner::class)
class PostTest : AppTest() {
    /**
     * Short alias, so every call in the tests reads `fx.`; the fixtures hold no state of their
     * own.
     */
    private val fx = PostFixtures

    /**
     * Opens the form from Home's fab32 and fills every field in the order the form validates them.
     * After submitting, it checks the stored post field by field and checks that the post is the
     * only row of My posts.
     */
    @Test
    fun userCreatesPostFromFloatingMenu() {
        val user = fx.account("user")
        fx.signIn(user)
        val home = fx.home()
        home.findViewById<View>(R.id.fab32).performClick()
        // Robolectric does not launch the started activity, so the intent is captured here and the
        // activity is built from it on the next line.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(New_Post_Activity::class.java.name, started.component!!.className)
        val ctl = Robolectric.buildActivity(New_Post_Activity::class.java, started).setup()
        val form = ctl.get()
        // The spinners fill asynchronously, and position 0 holds a prompt entry ("Select category"
        // for spn_cat), so a count above 1 means the real entries have arrived.
        fx.waitFor { (form.spn_type.adapter?.count ?: 0) > 1 }
        assertEquals(listOf("Select category", "Catering", "Photography", "Decoration", "Music and DJ", "Venues", "Cakes"),
            fx.labels(form.spn_cat))
        assertEquals("Birthday", fx.labels(form.spn_type)[1])

        fx.pick(form.spn_cat, "Decoration")
        fx.pick(form.spn_guest, "50 - 100")
        // The day is two days ahead so that date plus 18:30 lies in the future; today at 00:00 is
        // refused with datetime_a in the next test.
        val day = LocalDate.now().plusDays(2)
        fx.pickDate(form, day)
        fx.pickTime(form, 18, 30)
        form.et_contactelection.setText("5551234567")
        fx.pick(form.spn_currency, "USD")
        // "From" must be picked before "to"; picking "to" first is undone with a toast (see the
        // next test).
        fx.pick(form.spn_from, "500")
        fx.pick(form.spn_to, "1000")
        // The geocoder is primed with this address line and these coordinates, and they come back
        // in the address, latitude and longitude fields of the stored post.
        fx.searchPlace(form, "12 Oak Lane", "12 Oak Lane, Springfield", 39.78, -89.65)
        assertEquals("12 Oak Lane, Springfield", form.tv_address_selected.text.toString())
        fx.pick(form.spn_type, "Birthday")
        form.et_discription.setText("Garden party")
        form.findViewById<View>(R.id.bn_submit).performClick()
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "Post created successfully" }
        assertTrue(form.isFinishing)

        // With type "user" and this token, only this user's posts come back, so index 0 is the
        // post just made.
        val saved = api("post/getPostList", mapOf("type" to "user"), user.getString("authToken"))
            .getJSONArray("postDetail").getJSONObject(0)
        // catId "3" is the position of Decoration in the spinner list above, with the prompt at 0
        // (0 Select category, 1 Catering, 2 Photography, 3 Decoration). eventId "1" is Birthday at
        // index 1. The picked 18:30 is stored with seconds as "18:30:00", and USD brings the
        // symbol "$".
        assertEquals(listOf("3", "1", "50 - 100", day.toString(), "18:30:00", "5551234567", "500", "1000", "USD", "$",
            "12 Oak Lane, Springfield", "39.78", "-89.65", "Garden party"),
            listOf("catId", "eventId", "guest_number", "event_date", "event_time", "contact_number", "budget_from",
                "budget_to", "currency_code", "currency_symbol", "address", "latitude", "longitude", "description")
                .map { saved.getString(it) })

        // The form's lifecycle is ended before Home's list is read, so only Home remains live.
        ctl.pause().stop().destroy()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 1 }
        val row = texts(fx.row(list, 0))
        // The row joins the currency symbol to both budget ends: "$500-$1000".
        assertTrue(row.toString(), row.containsAll(listOf("Decoration", "Birthday", "$500-$1000", "50 - 100", "12 Oak Lane, Springfield")))
        assertEquals(home.getString(R.string.t_mypost), home.findViewById<TextView>(R.id.tv_title_home).text.toString())
    }

    /**
     * Each click on submit is refused with the toast of the first field still missing or
     * inconsistent. The sequence of `refused` calls therefore follows the form's checking order,
     * and each step makes only that one field valid.
     */
    @Test
    fun postFormRefusesMissingOrInconsistentInput() {
        fx.signIn(fx.account("user"))
        val form = Robolectric.buildActivity(New_Post_Activity::class.java).setup().get()
        fx.waitFor { (form.spn_type.adapter?.count ?: 0) > 1 }
        // Clicks submit and expects the given string resource as the newest toast.
        fun refused(msg: Int) {
            form.findViewById<View>(R.id.bn_submit).performClick()
            assertEquals(form.getString(msg), ShadowToast.getTextOfLatestToast())
        }
        refused(R.string.cat_a)
        fx.pick(form.spn_cat, "Catering")
        refused(R.string.guest_a)
        fx.pick(form.spn_guest, "0 - 25")
        val yesterday = LocalDate.now().minusDays(1)
        // Calls the date listener directly with yesterday (month is zero-based, hence monthValue -
        // 1). A past day leaves the date text empty.
        form.onDateSet(null, yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        assertEquals("", form.tv_dateselection.text.toString())
        refused(R.string.eventdate_a)
        fx.pickDate(form, LocalDate.now())
        refused(R.string.eventtime_a)
        // Today at 00:00 has already passed, so the combined date and time is refused. Moving the
        // day to tomorrow clears that, and the contact check comes next.
        fx.pickTime(form, 0, 0)
        refused(R.string.datetime_a)
        fx.pickDate(form, LocalDate.now().plusDays(1))
        // An empty contact and a five-digit one are both refused; the plus-prefixed number below
        // is accepted.
        refused(R.string.contact_invalid)
        form.et_contactelection.setText("12345")
        refused(R.string.contact_invalid)
        form.et_contactelection.setText("+4930123456")
        refused(R.string.currency_a)
        fx.pick(form.spn_currency, "EUR")
        refused(R.string.budget_a)

        // Picking "to" before "from" is undone: the toast asks for "from" first and "to" falls
        // back to its prompt position 0.
        fx.pick(form.spn_to, "1000")
        assertEquals(form.getString(R.string.select_from_first), ShadowToast.getTextOfLatestToast())
        assertEquals(0, form.spn_to.selectedItemPosition)
        // "From" alone, with "to" still at its prompt, is refused with budget_a.
        fx.pick(form.spn_from, "1000")
        refused(R.string.budget_a)
        fx.pick(form.spn_to, "500")
        refused(R.string.budgetto_a)
        fx.pick(form.spn_to, "1000")
        refused(R.string.budgetto_a)
        // The open-ended "10000+" disables and clears "to", and the form moves straight on to the
        // address check, so no upper bound is needed.
        fx.pick(form.spn_from, "10000+")
        assertFalse(form.spn_to.isEnabled)
        assertEquals(0, form.spn_to.selectedItemPosition)
        refused(R.string.address_a)
        // Any other "from" enables "to" again.
        fx.pick(form.spn_from, "500")
        assertTrue(form.spn_to.isEnabled)
        fx.pick(form.spn_to, "2500")
        refused(R.string.address_a)
        // Once an address is set, only the event type and then the description remain.
        fx.searchPlace(form, "Main Square", "Main Square 1, Berlin", 52.5, 13.4)
        refused(R.string.event_type_a)
        fx.pick(form.spn_type, "Wedding")
        refused(R.string.discrio_a)
    }

    /**
     * Shows the empty message first, then 21 posts made behind the screen's back appear through a
     * pull refresh. The first page holds 20 rows, newest first (Hall 21 on top). Scrolling to row
     * 19 loads the one remaining post, Hall 1.
     */
    @Test
    fun myPostsListPagesAndRefreshes() {
        val user = fx.account("user")
        fx.signIn(user)
        val home = fx.home()
        // fab12 opens My posts.
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        val page = fx.shown(home, My_Post_Fragment::class)
        val empty = page.findViewById<TextView>(R.id.no_post)
        // Waits until the first load has set an adapter before checking the empty message.
        fx.waitFor { list.adapter != null }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(home.getString(R.string.no_my_post_user), empty.text.toString())

        // The posts are created after the list loaded, so only the refresh at the next line can
        // show them.
        for (i in 1..21) fx.post(user.getString("authToken"), address = "Hall $i")
        fx.pull(page)
        fx.waitFor { list.adapter?.itemCount == 20 }
        assertEquals(View.GONE, empty.visibility)
        assertTrue(texts(fx.row(list, 0)).contains("Hall 21"))

        // Reaching the last loaded row asks for the next page.
        list.smoothScrollToPosition(19)
        fx.waitFor { list.adapter?.itemCount == 21 }
        assertTrue(texts(fx.row(list, 20)).contains("Hall 1"))
    }

    /**
     * With 21 posts, the second page is requested exactly once, with offset 20, even while its
     * answer is held. Releasing it gives 21 rows. Then a refresh is made to fail after the user
     * has left for the inspirations, and Imaginations_Fragment must stay the current page.
     */
    @Test
    fun myPostsAskOnePageAtATimeAndAFailureAfterLeavingIsDropped() {
        val user = fx.account("user")
        fx.signIn(user)
        // The posts exist before Home opens, so the first load already finds all 21.
        for (i in 1..21) fx.post(user.getString("authToken"), address = "Hall $i")
        val home = fx.home()
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 20 }
        var held = HeldAnswers()
        fx.nextPageOnce(list, held)
        held.answer()
        assertEquals(21, list.adapter!!.itemCount)

        held = HeldAnswers(fail = true)
        fx.pull(fx.shown(home, My_Post_Fragment::class))
        home.findViewById<View>(R.id.fab11).performClick() // to the inspirations before the refresh fails
        fx.shown(home, Imaginations_Fragment::class)
        held.answer()
        assertTrue(home.getCurrentFragment() is Imaginations_Fragment)
    }

    /**
     * Same paging check for the interested-vendors list of a single post. This time the held
     * refresh answer arrives after the back button, and My_Post_Fragment must stay current.
     */
    @Test
    fun interestedVendorsAskOnePageAtATimeAndAnAnswerAfterLeavingIsDropped() {
        val user = fx.account("user")
        val post = fx.post(user.getString("authToken"), category = "6")
        // Each `doing` call uses a new vendor account, so the post ends up with 21 distinct
        // interested vendors.
        repeat(21) { fx.doing(post, fx.account("vendor", "4")) }
        fx.signIn(user)
        val home = fx.home()
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 1 }
        // The row's intrested view opens the vendors of that post.
        fx.row(list, 0).findViewById<View>(R.id.intrested).performClick()
        val page = fx.shown(home, Inrested_Vendor_Fragment::class)
        val vendors = page.findViewById<RecyclerView>(R.id.list_recycler)
        fx.waitFor { vendors.adapter?.itemCount == 20 }
        var held = HeldAnswers()
        fx.nextPageOnce(vendors, held)
        held.answer()
        assertEquals(21, vendors.adapter!!.itemCount)

        held = HeldAnswers()
        fx.pull(page)
        page.findViewById<View>(R.id.iv_back).performClick() // back to my posts before the refresh is answered
        fx.shown(home, My_Post_Fragment::class)
        // Runs the looper a further second so the back navigation completes before the held answer
        // is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        held.answer()
        assertTrue(home.getCurrentFragment() is My_Post_Fragment)
    }

    /**
     * A post with category "2", type "3" and guests "25 - 50" opens in Edit_Post_Activity with
     * Photography, 25 - 50 and Anniversary preselected. The currency and budget come from the
     * fixture defaults. The guests and description are changed and saved, and the post is then
     * deleted through the confirm dialog.
     */
    @Test
    fun userEditsThenDeletesOwnPost() {
        val user = fx.account("user")
        fx.signIn(user)
        fx.post(user.getString("authToken"), category = "2", type = "3", guests = "25 - 50")
        val home = fx.home()
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 1 }

        // Declared with var because the screen is opened again for the delete.
        var (ctl, edit) = fx.openEdit(home, list)
        assertEquals("Edit Post", edit.findViewById<TextView>(R.id.title_t).text.toString())
        assertEquals(listOf("Photography", "25 - 50", "USD", "500", "1000", "Anniversary"),
            listOf(R.id.spn_cat, R.id.spn_guest, R.id.spn_currency, R.id.spn_from, R.id.spn_to, R.id.spn_type)
                .map { fx.label(edit.findViewById<Spinner>(it).selectedItem) })
        fx.pick(edit.findViewById(R.id.spn_guest), "100 - 250")
        edit.findViewById<EditText>(R.id.et_discription).setText("Now a bigger party")
        edit.findViewById<View>(R.id.bn_submit).performClick()
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "Post updated successfully" }
        assertTrue(edit.isFinishing)
        ctl.pause().stop().destroy()
        val saved = api("post/getPostList", mapOf("type" to "user"), user.getString("authToken"))
            .getJSONArray("postDetail").getJSONObject(0)
        // Only the two edited fields change; the category and event ids and the coordinates keep
        // the values the fixture created.
        assertEquals(listOf("100 - 250", "Now a bigger party", "2", "3", "39.78", "-89.65"),
            listOf("guest_number", "description", "catId", "eventId", "latitude", "longitude").map { saved.getString(it) })

        // Passing the old list makes the helper wait for a new RecyclerView, so the rows are read
        // from the rebuilt My posts and not from the stale one.
        val list2 = fx.myPosts(home, list)
        fx.waitFor { list2.adapter?.itemCount == 1 }
        assertTrue(texts(fx.row(list2, 0)).contains("100 - 250"))
        val opened = fx.openEdit(home, list2)
        ctl = opened.first
        edit = opened.second
        // bn_update opens the confirm dialog, and its done view confirms the delete.
        edit.findViewById<View>(R.id.bn_update).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done).performClick()
        fx.waitFor { ShadowToast.getTextOfLatestToast() == "Post deleted successfully" }
        assertEquals(0, api("post/getPostList", mapOf("type" to "user"), user.getString("authToken")).getJSONArray("postDetail").length())
        ctl.pause().stop().destroy()
        // A third list instance, which must come up empty.
        val list3 = fx.myPosts(home, list2)
        fx.waitFor { list3.adapter?.itemCount == 0 }
    }

    /**
     * A post with one interested vendor opens as "Post Details". Every input is disabled, the
     * submit, address, calendar and time controls are hidden, only bn_update stays visible, and
     * the spinner arrow imgDown is hidden. A fresh new-post form afterwards shows the arrow again.
     */
    @Test
    fun postWithInterestedVendorOpensReadOnly() {
        val user = fx.account("user")
        val post = fx.post(user.getString("authToken"), category = "5")
        fx.doing(post, fx.account("vendor", "5"))
        fx.signIn(user)
        val home = fx.home()
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 1 }
        // The intrested view of the row shows the vendor count.
        assertEquals("1", fx.row(list, 0).findViewById<TextView>(R.id.intrested).text.toString())

        val edit = fx.openEdit(home, list).second
        assertEquals("Post Details", edit.findViewById<TextView>(R.id.title_t).text.toString())
        for (id in listOf(R.id.spn_cat, R.id.spn_guest, R.id.tv_dateselection, R.id.tv_timeselection, R.id.et_contactelection,
                R.id.spn_currency, R.id.spn_from, R.id.spn_to, R.id.tv_address_selected, R.id.spn_type, R.id.et_discription))
            // The resource entry name is used as the failure message, so a failing assertion names
            // the view.
            assertFalse(edit.resources.getResourceEntryName(id), edit.findViewById<View>(id).isEnabled)
        for (id in listOf(R.id.bn_submit, R.id.frm_address, R.id.imgCalender, R.id.imgTime))
            assertEquals(View.GONE, edit.findViewById<View>(id).visibility)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.bn_update).visibility)
        val cat = edit.findViewById<Spinner>(R.id.spn_cat)
        // selectedView exists only after layout, which waitFor reaches by stepping frames.
        fx.waitFor { cat.selectedView != null }
        assertEquals(View.GONE, cat.selectedView.findViewById<View>(R.id.imgDown).visibility)

        // the spinners of a new post show their arrows again
        val form = Robolectric.buildActivity(New_Post_Activity::class.java).setup().get()
        fx.waitFor { (form.spn_type.adapter?.count ?: 0) > 1 && form.spn_cat.selectedView != null }
        assertEquals(View.VISIBLE, form.spn_cat.selectedView.findViewById<View>(R.id.imgDown).visibility)
    }

    /**
     * Of two posts, only the second has an interested vendor. Lists put the newest first, so
     * "Taken" is row 0 and "Nobody yet" is row 1.
     */
    @Test
    fun interestedVendorsOpenDetailOrChat() {
        val user = fx.account("user")
        fx.post(user.getString("authToken"), category = "6", address = "Nobody yet")
        val vendor = fx.account("vendor", "6", "Vera Vendor")
        fx.doing(fx.post(user.getString("authToken"), category = "6", address = "Taken"), vendor)
        fx.signIn(user)
        val home = fx.home()
        home.findViewById<View>(R.id.fab12).performClick()
        val list = fx.myPosts(home)
        fx.waitFor { list.adapter?.itemCount == 2 }

        // Without vendors, tv_intrest shows only a toast; the expected text ends with a space.
        fx.row(list, 1).findViewById<View>(R.id.tv_intrest).performClick()
        assertEquals("No interested vendor now ", ShadowToast.getTextOfLatestToast())
        assertTrue(texts(fx.row(list, 0)).contains("Taken"))
        fx.row(list, 0).findViewById<View>(R.id.intrested).performClick()
        val page = fx.shown(home, Inrested_Vendor_Fragment::class)
        // The floating menu is hidden while the vendors page is shown.
        assertEquals(View.GONE, home.findViewById<View>(R.id.menu_fab).visibility)
        val vendors = page.findViewById<RecyclerView>(R.id.list_recycler)
        fx.waitFor { vendors.adapter?.itemCount == 1 }
        assertTrue(texts(page).containsAll(listOf("Interested Vendors", "Vera Vendor")))

        // Tapping the row opens the vendor detail. The chat button of the same row then starts
        // Chat_Activity with the vendor's id as chat_id and "vendor" as userType.
        fx.row(vendors, 0).performClick()
        fx.shown(home, VendorDetail_Fragment::class)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        fx.row(vendors, 0).findViewById<View>(R.id.cv_chat).performClick()
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(Chat_Activity::class.java.name, chat.component!!.className)
        assertEquals(vendor.getString("id"), chat.getStringExtra("chat_id"))
        assertEquals("vendor", chat.getStringExtra("userType"))
    }
}

/** Set-up and screen steps shared by PostTest and EventsTest. */
internal object PostFixtures {
    /** A new account on the backend stand-in: its userDetail, with authToken. */
    fun account(type: String, category: String = "", name: String = "Test $type"): JSONObject {
        val r = api("registration_v2", mapOf("email" to "$type${System.nanoTime()}@t3.example", "password" to "Secret@1",
            "userType" to type, "fullName" to name, "category" to category))
        // On failure, the whole response is the error message.
        check(r.getString("status") == "success") { r.toString() }
        return r.getJSONObject("userDetail")
    }

    /** Stores the account as the login screen does. */
    fun signIn(detail: JSONObject) {
        // Turns the userDetail JSON into a User with Gson and hands it to SessionManager, as the
        // login screen does.
        SessionManager(RuntimeEnvironment.getApplication())
            .createSession(Gson().fromJson(detail.toString(), User::class.java), false, "", "")
    }

    /**
     * Creates a post a week ahead at 18:30 with a 500 to 1000 USD budget. The returned postDetail
     * carries the id that `doing` needs.
     */
    fun post(token: String, category: String = "1", type: String = "1", guests: String = "0 - 25",
             address: String = "Hall ${System.nanoTime()}"): JSONObject {
        val r = api("post/createPost", mapOf("event_category" to category, "event_type" to type, "guest_number" to guests,
            "event_date" to LocalDate.now().plusDays(7).toString(), "event_time" to "18:30:00", "contact_number" to "5551234567",
            "budget_from" to "500", "budget_to" to "1000", "address" to address, "description" to "Garden party",
            "latitude" to "39.78", "longitude" to "-89.65", "currency_code" to "USD", "currency_symbol" to "$"), token)
        check(r.getString("status") == "success") { r.toString() }
        Thread.sleep(2) // the lists sort by creation time, to the millisecond
        return r.getJSONObject("postDetail")
    }

    /**
     * Marks [vendor] as interested in [post] with the vendor's own token, and fails unless the
     * status is success.
     */
    fun doing(post: JSONObject, vendor: JSONObject) =
        check(api("post/doingEvent", mapOf("post_id" to post.getString("id")), vendor.getString("authToken"))
            .getString("status") == "success")

    /** Runs the main looper, moving its clock a frame at a time (layout, selection callbacks), until [done]. */
    fun waitFor(timeoutMs: Long = 20000, done: () -> Boolean) {
        // The deadline is in wall-clock time, while each pass moves the looper clock by one 16 ms
        // frame. The real 10 ms sleep lets work on other threads progress. Because the frame runs
        // before the check, at least one frame passes even if [done] is already true.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /**
     * Maps a spinner item to its visible text: name for categories, event_name for event types,
     * code for currencies. Plain items, such as guest counts and budgets, use toString.
     */
    fun label(item: Any?): String = when (item) {
        is Category_Vendor -> item.name
        is Event_Type -> item.event_name
        is Currency -> item.code
        else -> item.toString()
    }

    /**
     * Labels in adapter order, prompt entry included at 0.
     */
    fun labels(s: Spinner) = (0 until s.adapter.count).map { label(s.adapter.getItem(it)) }

    fun pick(s: Spinner, item: String) {
        // An unknown label gives index -1, which fails the check with the label as the message.
        // The 100 ms idle lets the selection callback run.
        s.setSelection(labels(s).indexOf(item).also { check(it >= 0) { item } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun pickDate(form: Activity, day: LocalDate) {
        form.findViewById<View>(R.id.tv_dateselection).performClick()
        // The click on the date text opens the picker, reached as the latest dialog. updateDate
        // takes a zero-based month.
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        d.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog's buttons answer through a message
    }

    fun pickTime(form: Activity, hour: Int, minute: Int) {
        form.findViewById<View>(R.id.tv_timeselection).performClick()
        // Same steps as pickDate, for the time picker; the hour is 0 to 23.
        val d = ShadowDialog.getLatestDialog() as TimePickerDialog
        d.updateTime(hour, minute)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the Places search box; the platform geocoder (Robolectric's) answers with one address. */
    fun searchPlace(form: androidx.fragment.app.FragmentActivity, typed: String, line: String, lat: Double, lng: Double) {
        // The search box is the fragment at autocomplete_fragment in the form's support fragment
        // manager.
        val box = form.supportFragmentManager.findFragmentById(R.id.autocomplete_fragment)!!
        // The fragment keeps its Geocoder in a private field, read by reflection. Its Robolectric
        // shadow is then given the one Address that the search will return.
        val geocoder = box.javaClass.getDeclaredField("geocoder").apply { isAccessible = true }.get(box) as Geocoder
        Shadow.extract<ShadowGeocoder>(geocoder).setFromLocation(listOf(Address(Locale.US).apply {
            setAddressLine(0, line)
            latitude = lat
            longitude = lng
        }))
        (box.requireView() as EditText).apply { setText(typed) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup() takes Home through create, start and resume. The intent is optional and is used when
     * a test opens Home as a notification would.
     */
    fun home(intent: Intent? = null): Home_Activity = Robolectric.buildActivity(Home_Activity::class.java, intent).setup().get()

    /** The view of the fragment of class [tag] that Home shows, once it is another than [not]. */
    fun shown(home: Home_Activity, tag: KClass<*>, not: View? = null): View {
        // Fragments are found by a tag equal to their class name. The view must differ from [not]
        // by identity, so a caller can wait for a rebuilt page.
        fun now() = home.supportFragmentManager.findFragmentByTag(tag.java.name)?.view
        waitFor { now().let { it != null && it !== not } }
        return now()!!
    }

    /** The list of the fragment of class [tag] that Home shows, once it is another than [not]. */
    fun list(home: Home_Activity, tag: KClass<*>, not: RecyclerView? = null): RecyclerView {
        var list: RecyclerView? = null
        // Looks the list up again on every pass, since the fragment may be replaced meanwhile, and
        // stops at the first list that is not [not].
        waitFor { list = shown(home, tag).findViewById(R.id.list_recycler); list !== not }
        return list!!
    }

    fun myPosts(home: Home_Activity, not: RecyclerView? = null) = list(home, My_Post_Fragment::class, not)

    fun row(list: RecyclerView, i: Int): View {
        // A row has a view holder only once it is scrolled into place and laid out, hence the
        // scroll and the wait.
        list.scrollToPosition(i)
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps the first row of My posts and opens the screen it starts, once its spinners are filled. */
    fun openEdit(home: Home_Activity, list: RecyclerView) = row(list, 0).performClick().let {
        // The row tap starts Edit_Post_Activity by intent, and the activity is built from that
        // intent.
        val intent = shadowOf(home).nextStartedActivity
        check(intent.component!!.className == Edit_Post_Activity::class.java.name)
        val ctl = Robolectric.buildActivity(Edit_Post_Activity::class.java, intent).setup()
        val type = ctl.get().findViewById<Spinner>(R.id.spn_type)
        // A selected type above 0 shows that the post's own values have been applied, not just
        // loaded into the adapter.
        waitFor { (type.adapter?.count ?: 0) > 1 && type.selectedItemPosition > 0 }
        ctl to ctl.get()
    }

    /** Scrolls [list] to its end and on a little more while the next page is held: one page is asked for. */
    fun nextPageOnce(list: RecyclerView, held: HeldAnswers) {
        // First scrolls to the last row and waits for a request, then nudges one pixel further and
        // runs a second. Exactly one request must exist, and it must ask for offset 20, the page
        // after the first 20 rows.
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        waitFor { held.urls.isNotEmpty() }
        list.smoothScrollBy(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, held.urls.size)
        assertTrue(held.urls[0].contains("offset=20"))
    }

    /** A pull on the list: the refresh listener of the SwipeRefreshLayout under [root]. */
    fun pull(root: View) {
        val swipe = root.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh)
        // The listener is the private mListener field, read by reflection. onRefresh is called
        // directly, without a swipe gesture.
        val listener = swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Opens the drawer and taps its row [i]. */
    fun drawerRow(home: Home_Activity, i: Int) {
        // iv_menuoption opens the drawer. Its ListView rows exist only after layout, so the code
        // waits until there are more than [i] of them.
        home.findViewById<View>(R.id.iv_menuoption).performClick()
        val menu = home.findViewById<ListView>(R.id.lst_menu)
        waitFor { menu.childCount > i }
        menu.getChildAt(i).performClick()
    }
}
