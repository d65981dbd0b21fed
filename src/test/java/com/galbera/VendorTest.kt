/*
 * End-to-end Robolectric tests that create accounts, reviews and albums through direct HTTPS
 * calls, drive Home_Activity, its fragments and dialogs, and then read the server's state back to
 * confirm the UI's effect. The companion holds the shared helpers: account and login put an
 * account into SessionManager, await and idleUntil run the main looper until a fragment, view or
 * dialog exists, row and rowWith scroll a RecyclerView so a holder is bound, and toastOf and
 * dialog capture what a click leads to. Emails and some names carry System.nanoTime, so each run
 * signs up fresh accounts on the same server. Each class extends AppTest, so requests still queued
 * when a test ends are cancelled.
 */
package com.galbera

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Custom_Views.CusDialog_Media_Viewer_User2
import com.galbera.Custom_Views.CusPop_Change_pass
import com.galbera.Custom_Views.ReviewPop_up
import com.galbera.Custom_Views.ReviewPop_up_show
import com.galbera.Helper.CustomAlertDialog
import com.galbera.Helper.SessionManager
import com.galbera.Models.User
import com.galbera.Models.UserList
import com.galbera.Models.Vendor
import com.galbera.fragments.Vendor_Fragments.Profile_Detail
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment
import com.galbera.fragments.user_fragments.Search_Fragment
import com.galbera.fragments.user_fragments.VendorDetail_Fragment
import com.galbera.fragments.user_fragments.Vendors_Selection
import com.google.gson.Gson
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/** Vendor search and detail as a user, profile edits (user and vendor), a vendor's reviews. */
@RunWith(RobolectricTestRunner::class)
class VendorTest : AppTest() {
    /**
     * A user's path from the category list: the new vendor must appear in the Cakes search list.
     * Its chat button must start Chat_Activity addressed to the vendor's id, and the row itself
     * must open the detail fragment with the vendor's name and category.
     */
    @Test
    fun categoryOpensItsVendorsThenChatAndDetail() {
        // nanoTime makes the name unique, so rowWith below finds this vendor and not one
        // registered by an earlier run.
        val name = "Cake Vendor ${System.nanoTime()}"
        // session = false leaves the app's session alone; only the user registered on the next
        // line becomes the session the screens use.
        val vendor = account("vendor", name, mapOf("category" to "6", "address" to "Baker Street"), session = false)
        account("user", "Hungry User")
        val home = home()
        home.findViewById<View>(R.id.fab22).performClick()
        // The category list loads asynchronously. await retries until the fragment is added and
        // its RecyclerView has an adapter; a missing view gives null and the loop goes on.
        val cats = await { home.frag<Vendors_Selection>()?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.takeIf { it.adapter != null } }
        rowWith(cats, "Cakes").performClick()
        val search = await { home.frag<Search_Fragment>()?.view }
        assertEquals("Cakes", search.findViewById<TextView>(R.id.title).text.toString())
        val row = rowWith(await { search.findViewById<RecyclerView>(R.id.list_recycler).takeIf { it.adapter != null } }, name)
        assertTrue("Baker Street" in texts(row))
        row.findViewById<View>(R.id.cv_chat).performClick()
        // The application's shadow is read, so the start is seen whichever context the row used.
        val chat = shadowOf(app()).nextStartedActivity
        assertEquals(Chat_Activity::class.java.name, chat.component!!.className)
        assertEquals(vendor.getString("id"), chat.getStringExtra("chat_id"))
        assertEquals("vendor", chat.getStringExtra("userType"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the row's 3 s click guard
        row.performClick()
        val detail = await { home.frag<VendorDetail_Fragment>()?.view }
        assertEquals(name, detail.findViewById<TextView>(R.id.username).text.toString())
        assertEquals("Cakes", detail.findViewById<TextView>(R.id.tv_category).text.toString())
    }

    /**
     * Seeds a vendor with one 51-image album and a 4-star review from another user, then checks
     * the album viewer, the read-only review popup and a new 2-star review as a third user. The
     * stars become the average, (4 + 2) / 2 = 3, both on screen and on the server.
     */
    @Test
    fun vendorDetailShowsAlbumsAndReviewsAndTakesANewReview() {
        val vendor = account("vendor", "Photo Vendor", mapOf("category" to "2"), session = false)
        // album() passes each returned album_id into the next upload, so all 51 images land in one
        // album, which is why the detail counts " 1 Media".
        album(vendor.getString("authToken"), "Wedding", 51)
        val fan = account("user", "Fan", session = false)
        api("user/addReview", mapOf("review_for" to vendor.getString("id"), "rating" to "4", "review_description" to "Lovely shots"), fan.getString("authToken"))
        val me = account("user", "Reader")
        val home = home()
        val detail = openDetail(home, vendor.getString("id"), me)
        // The text is compared exactly, leading space included; await keeps idling until the album
        // request has answered.
        await { detail.findViewById<TextView>(R.id.media_count).takeIf { it.text.toString() == " 1 Media" } }
        row(detail.findViewById<RecyclerView>(R.id.list_recycler), 0).performClick()
        val album = dialog<CusDialog_Media_Viewer_User2>()
        assertEquals("Wedding", album.findViewById<TextView>(R.id.heading).text.toString())
        val pager = album.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(51, pager.adapter!!.count)
        pager.currentItem = 50 // the last of many images: its dot is the one lit
        val dot = album.findViewById<LinearLayout>(R.id.layoutDots).getChildAt(50) as TextView
        assertEquals(app().resources.getIntArray(R.array.array_dot_active)[0], dot.currentTextColor)
        // Seen by a user other than its owner, the album viewer must offer no edit control.
        assertEquals(View.GONE, album.findViewById<View>(R.id.edit).visibility)
        album.findViewById<View>(R.id.cross).performClick()
        assertFalse(album.isShowing)

        // Page 1 of the detail's pager holds the reviews; await then waits for the single seeded
        // review to be listed.
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val reviews = await { detail.findViewById<RecyclerView>(R.id.recycler_review).takeIf { it.adapter?.itemCount == 1 } }
        row(reviews, 0).performClick()
        val one = dialog<ReviewPop_up_show>()
        assertEquals(4f, one.findViewById<RatingBar>(R.id.rating).rating)
        assertEquals("Lovely shots", one.findViewById<EditText>(R.id.review).text.toString())
        // An existing review opens for reading only, without a submit button.
        assertEquals(View.GONE, one.findViewById<View>(R.id.submit).visibility)
        one.findViewById<View>(R.id.cross).performClick()

        detail.findViewById<View>(R.id.review2).performClick()
        val form = dialog<ReviewPop_up>()
        form.findViewById<RatingBar>(R.id.rating).rating = 2f
        form.findViewById<EditText>(R.id.review).setText("Late delivery")
        form.findViewById<View>(R.id.submit).performClick()
        // Waiting for the form to close also waits for the submit request; the checks below expect
        // the list and stars to be refreshed by then.
        idleUntil { !form.isShowing }
        assertEquals(2, reviews.adapter!!.itemCount)
        // Row 0 holds the review just written, so the newest review is listed first.
        assertTrue("Late delivery" in texts(row(reviews, 0)))
        // the vendor's stars become the average with the new review, as the server now has it
        assertEquals(3f, detail.findViewById<RatingBar>(R.id.rating).rating)
        assertEquals(3f, detail.findViewById<RatingBar>(R.id.rating2).rating)
        // The server returns the rating as a string with one decimal, so 3 reads "3.0".
        assertEquals("3.0", user(vendor.getString("id"), me).getString("rating"))
    }

    /**
     * The fake list makes rows 0–9 rated 5.0 and rows 10–19 unrated (empty rating). Scrolling to
     * the end makes RecyclerView reuse holders bound to rated vendors for unrated ones. Each
     * unrated row in view must show 0 stars rather than stars kept from the vendor it showed
     * before.
     */
    @Test
    fun vendorsWithoutARatingShowNoStarsInReusedRows() {
        account("user", "Picky User")
        val home = home()
        home.findViewById<View>(R.id.fab22).performClick()
        val cats = await { home.frag<Vendors_Selection>()?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.takeIf { it.adapter != null } }
        // The stand-in rates every vendor, so this answer, of its shape, has rated vendors first and unrated ones after.
        val vendors = (0 until 20).joinToString(",", "{\"userList\":[", "]}") {
            "{\"id\":\"$it\",\"fullName\":\"Vendor $it\",\"address\":\"\",\"rating\":\"${if (it < 10) "5.0" else ""}\",\"user_image\":\"user_placeholder.png\"}"
        }
        // The app's queue is swapped for one whose Network answers in-process. The first page
        // (offset=0) gets the 20 vendors and any later page an empty list, so paging finds nothing
        // more.
        Galbera.instance.mRequestQueue = RequestQueue(NoCache(), Network { r ->
            NetworkResponse((if ("offset=0" in r.url) vendors else "{\"userList\":[]}").toByteArray()) }).also { it.start() }
        rowWith(cats, "Cakes").performClick()
        val list = await { home.frag<Search_Fragment>()?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.takeIf { it.adapter?.itemCount == 20 } }
        // smoothScrollToPosition only starts an animation; the two seconds of looper time below
        // let it finish and rebind rows.
        list.smoothScrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Rows at adapter position 10 or later are the unrated ones. The next assertion keeps the
        // test from passing with none of them in view.
        val unrated = HomeFlows.rows(list).filter { list.getChildAdapterPosition(it) >= 10 }
        assertTrue(unrated.isNotEmpty())
        unrated.forEach { assertEquals(0f, it.findViewById<RatingBar>(R.id.rating).rating) }
    }

    /**
     * 21 reviews make a first page of 20 plus one more. HeldAnswers keeps the second page's
     * request waiting until answer(), which then waits for every queued request to finish and puts
     * the app's queue back; after that the list must hold 21.
     */
    @Test
    fun vendorReviewsAskOnePageAtATime() {
        val vendor = account("vendor", "Busy Vendor", mapOf("category" to "2"), session = false)
        val fan = account("user", "Fan", session = false)
        repeat(21) { api("user/addReview", mapOf("review_for" to vendor.getString("id"), "rating" to "5", "review_description" to "Review $it"), fan.getString("authToken")) }
        val me = account("user", "Reader")
        val detail = openDetail(home(), vendor.getString("id"), me)
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // 20 is the first page's size, so this wait ends only once the first page is fully listed.
        val reviews = await { detail.findViewById<RecyclerView>(R.id.recycler_review).takeIf { it.adapter?.itemCount == 20 } }
        val held = HeldAnswers()
        PostFixtures.nextPageOnce(reviews, held)
        held.answer()
        assertEquals(21, reviews.adapter!!.itemCount)
    }

    /**
     * Walks the review form's checks in order. A missing rating and then missing text are each
     * refused with their own toast. A logged-out token makes the server refuse with "Invalid auth
     * token" while the form stays open. After a fresh login the same submit succeeds, and this
     * first review takes the vendor's stars from 0 to 5.
     */
    @Test
    fun reviewFormChecksServerRefusalAndFirstReviewSetsTheVendorsRating() {
        val vendor = account("vendor", "New Vendor", mapOf("category" to "3"), session = false)
        val me = account("user", "Critic")
        val detail = openDetail(home(), vendor.getString("id"), me)
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // With no reviews yet the empty-state view shows and the stars read 0.
        await { detail.findViewById<View>(R.id.no_review).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(0f, detail.findViewById<RatingBar>(R.id.rating).rating)
        detail.findViewById<View>(R.id.review).performClick()
        val form = dialog<ReviewPop_up>()
        val submit = form.findViewById<View>(R.id.submit)
        assertEquals(app().getString(R.string.please_review), toastOf { submit.performClick() })
        form.findViewById<RatingBar>(R.id.rating).rating = 5f
        assertEquals(app().getString(R.string.please_feedback), toastOf { submit.performClick() })
        form.findViewById<EditText>(R.id.review).setText("Superb")
        api("user/logout", token = me.getString("authToken")) // the session's token is no longer valid
        assertEquals("Invalid auth token", toastOf { submit.performClick() })
        assertTrue(form.isShowing)
        // Logging in again through the API and writing the returned userDetail into SessionManager
        // gives the app a valid token. The form, still open, keeps the rating and text already
        // entered.
        login(api("login", mapOf("email" to me.getString("email"), "password" to PASS, "userType" to "user")).getJSONObject("userDetail"))
        submit.performClick()
        idleUntil { !form.isShowing }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.no_review).visibility)
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recycler_review).adapter!!.itemCount)
        assertEquals(5f, detail.findViewById<RatingBar>(R.id.rating).rating)
    }

    /**
     * A user edits the profile from the drawer. The password change is checked by logging in with
     * the new password on the server. A new picture, name and contact are sent with one update,
     * after which the activity finishes and both SessionManager and the server hold the new
     * values.
     */
    @Test
    fun userEditsProfileAndPictureAndChangesPassword() {
        val me = account("user", "Plain Name")
        val home = home()
        // Drawer row 0 opens Edit_Profile_Activity for a user, while for a vendor it shows
        // Profile_Detail (see the next test).
        drawerRow(home, 0).performClick()
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(Edit_Profile_Activity::class.java.name, intent.component!!.className)
        // The started intent is turned into a real activity, so whatever extras the drawer put in
        // reach the edit screen.
        val edit = Robolectric.buildActivity(Edit_Profile_Activity::class.java, intent).setup().get()
        assertEquals("Plain Name", edit.findViewById<EditText>(R.id.et_name).text.toString())

        edit.findViewById<View>(R.id.tv_change_pass).performClick()
        val pop = dialog<CusPop_Change_pass>()
        assertEquals("Password changed successfully", toastOf { password(pop, PASS, "Secret2") })
        assertEquals("success", api("login", mapOf("email" to me.getString("email"), "password" to "Secret2", "userType" to "user")).getString("status"))

        edit.findViewById<View>(R.id.user_image).performClick()
        // The picked file goes up with the update click below; the uploads/profile/ check at the
        // end confirms it was sent.
        pick(image("face.jpg"))
        edit.findViewById<EditText>(R.id.et_name).setText("Fancy Name")
        edit.findViewById<EditText>(R.id.et_contact).setText("5551234567")
        assertEquals("Profile updated successfully", toastOf { edit.findViewById<View>(R.id.bn_update).performClick() })
        idleUntil { edit.isFinishing }
        assertEquals("Fancy Name", SessionManager(app()).user.fullName)
        val stored = user(me.getString("id"), me)
        assertEquals("5551234567", stored.getString("contactNumber"))
        // The stored image path contains uploads/profile/, which shows the new picture reached the
        // server.
        assertTrue(stored.getString("image").contains("uploads/profile/"))
    }

    /**
     * A vendor's drawer row 0 shows Profile_Detail, whose edit button passes the vendor as JSON in
     * post_user. The description, price and currency saved there must reach the server, and the
     * price must also reach the session.
     */
    @Test
    fun vendorProfileOpensEditAndSavesChanges() {
        val me = account("vendor", "Venue Vendor", mapOf("category" to "5", "contactNumber" to "5550001111"))
        val home = home()
        drawerRow(home, 0).performClick()
        // Waiting for "0 Rating" ensures the profile request has answered before the other fields
        // are read.
        val profile = await { home.frag<Profile_Detail>()?.view?.takeIf { it.findViewById<TextView>(R.id.ratings).text == "0 Rating" } }
        assertEquals("Venues", profile.findViewById<TextView>(R.id.category).text.toString())
        assertEquals(me.getString("email"), profile.findViewById<TextView>(R.id.mail_id).text.toString())
        profile.findViewById<View>(R.id.edit).performClick()
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(me.getString("id"), JSONObject(intent.getStringExtra("post_user")!!).getString("id"))
        val edit = Robolectric.buildActivity(Edit_Profile_Activity::class.java, intent).setup().get()
        assertEquals("Venues", edit.findViewById<TextView>(R.id.tv_category).text.toString())
        edit.findViewById<EditText>(R.id.et_description).setText("Garden hall")
        edit.findViewById<EditText>(R.id.et_price).setText("900")
        // Spinner position 1 is the entry the server then stores as USD, as checked below.
        edit.findViewById<Spinner>(R.id.spn_currency).setSelection(1)
        assertEquals("Profile updated successfully", toastOf { edit.findViewById<View>(R.id.bn_update).performClick() })
        val stored = user(me.getString("id"), me)
        assertEquals("Garden hall", stored.getString("description"))
        assertEquals("USD", stored.getString("currency_code"))
        // The price stays the string "900" in the session's user.
        assertEquals("900", SessionManager(app()).user.price)
    }

    /**
     * Client-side checks before any request: a blank name, a two-digit contact and a price without
     * a currency each get their own toast. The password popup then refuses, in order, a blank old
     * password, an invalid old one, a blank new one, an invalid new one and a new one that differs
     * from PASS only by a trailing space. Finally the server refuses a wrong old password, and
     * PASS still logs in.
     */
    @Test
    fun profileAndPasswordChecksAndServerRefusal() {
        val me = account("vendor", "Careful Vendor", mapOf("category" to "4", "contactNumber" to "5550002222"))
        val edit = Robolectric.buildActivity(Edit_Profile_Activity::class.java,
            Intent(app(), Edit_Profile_Activity::class.java).putExtra("post_user", user(me.getString("id"), me).toString())).setup().get()
        val update = edit.findViewById<View>(R.id.bn_update)
        // A single space is refused as blank, so the name is checked trimmed.
        edit.findViewById<EditText>(R.id.et_name).setText(" ")
        assertEquals(app().getString(R.string.name_blank), toastOf { update.performClick() })
        edit.findViewById<EditText>(R.id.et_name).setText("Careful Vendor")
        edit.findViewById<EditText>(R.id.et_contact).setText("12")
        assertEquals(app().getString(R.string.contact_invalid), toastOf { update.performClick() })
        edit.findViewById<EditText>(R.id.et_contact).setText("5550002222")
        edit.findViewById<EditText>(R.id.et_price).setText("50")
        assertEquals(app().getString(R.string.currency_a), toastOf { update.performClick() })

        edit.findViewById<View>(R.id.tv_change_pass).performClick()
        val pop = dialog<CusPop_Change_pass>()
        pop.findViewById<View>(R.id.showpass).performClick() // the new password shown keeps a text keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT, pop.findViewById<EditText>(R.id.new_password).inputType and InputType.TYPE_MASK_CLASS)
        // Each Triple is the old password, the new password and the string resource of the
        // expected toast. The popup must still be showing after all five.
        for ((old, new, message) in listOf(
            Triple("", "Secret2", R.string.pass_blank_o), Triple("abc", "Secret2", R.string.pass_invalid),
            Triple(PASS, " ", R.string.pass_blank_n), Triple(PASS, "abc", R.string.pass_invalid_n),
            Triple(PASS, "$PASS ", R.string.pass_not_same)))
            assertEquals(app().getString(message), toastOf { password(pop, old, new) })
        assertTrue(pop.isShowing)
        // This old password passes the client checks, so the refusal text comes from the server;
        // the login after it proves PASS is unchanged.
        assertEquals("Old password is incorrect", toastOf { password(pop, "Wrong12", "Secret2") })
        assertEquals("success", api("login", mapOf("email" to me.getString("email"), "password" to PASS, "userType" to "vendor")).getString("status"))
    }

    /**
     * A vendor opens its reviews from the profile's rating count and deletes the one review
     * through the confirm dialog. The list and the server must both drop to zero.
     */
    @Test
    fun vendorDeletesAReviewFromOwnList() {
        val me = account("vendor", "Reviewed Vendor", mapOf("category" to "1"))
        val fan = account("user", "Loud Fan", session = false)
        api("user/addReview", mapOf("review_for" to me.getString("id"), "rating" to "1", "review_description" to "Too loud"), fan.getString("authToken"))
        val home = home()
        drawerRow(home, 0).performClick()
        // "1 Rating" shows the seeded review is counted before the list is opened.
        val profile = await { home.frag<Profile_Detail>()?.view?.takeIf { it.findViewById<TextView>(R.id.ratings).text == "1 Rating" } }
        profile.findViewById<View>(R.id.ratings).performClick()
        val list = await { home.frag<ReviewList_Fragment>()?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.takeIf { it.adapter?.itemCount == 1 } }
        val row = row(list, 0)
        assertTrue("Too loud" in texts(row) && "Loud Fan" in texts(row))
        row.findViewById<View>(R.id.cv_done).performClick()
        val ask = dialog<CustomAlertDialog>()
        assertEquals(app().getString(R.string.delete_review_a), ask.findViewById<TextView>(R.id.txt_pop10_message).text.toString())
        assertEquals("Review deleted successfully", toastOf { ask.findViewById<View>(R.id.done).performClick() })
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, reviewsOf(me).length())
    }

    /**
     * With 21 reviews the list shows 20. A next page is then asked for offline (it fails), back
     * online (it adds the 21st) and past the end (an empty page, then no further load). Finally a
     * review already deleted on the server is deleted from the list; the refusal shows the generic
     * error toast and the row count stays 21.
     */
    @Test
    fun reviewListPagingStopsOnAnEmptyPageAndARefusedDeleteShowsAnError() {
        val me = account("vendor", "Popular Vendor", mapOf("category" to "1"))
        val fan = account("user", "Busy Fan", session = false)
        for (i in 1..21) api("user/addReview", mapOf("review_for" to me.getString("id"), "rating" to "5",
            "review_description" to if (i == 21) "Doomed" else "Review $i"), fan.getString("authToken"))
        // opened as the "user_review" push opens it
        val home = Robolectric.buildActivity(Home_Activity::class.java, Intent().putExtra("type", "user_review")).setup().get()
        val list = await { home.frag<ReviewList_Fragment>()?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.takeIf { it.adapter?.itemCount == 20 } }
        // a next page asked for offline fails; back online, the same page is asked for again
        val nets = home.getSystemService(ConnectivityManager::class.java).allNetworkInfo
        // Every NetworkInfo the shadow ConnectivityManager reports is marked disconnected, so the
        // app sees no connection for this scroll.
        nets.forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
        loadsMore(list)
        nets.forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.CONNECTED) }
        // Back online, the scroll must ask again, and the page it gets brings the count to 21.
        assertTrue(loadsMore(list))
        assertEquals(21, list.adapter!!.itemCount)
        loadsMore(list) // offset 40 (unless the app, its end in view, asked already): empty, its progress dialog closed
        // No progress dialog this time: after the empty page, reaching the end asks for nothing
        // more.
        assertFalse(loadsMore(list))
        assertEquals(21, list.adapter!!.itemCount)

        val doomed = reviewsOf(me).let { all -> (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("review_description") == "Doomed" } }
        api("user/deleteReview", mapOf("review_id" to doomed.getString("id")), fan.getString("authToken")) // its author was first
        // The row is still listed, so the app sends a delete for a review the server no longer
        // has; R.string.swr is the toast for that refusal.
        rowWith(list, "Doomed").findViewById<View>(R.id.cv_done).performClick()
        assertEquals(app().getString(R.string.swr), toastOf { dialog<CustomAlertDialog>().findViewById<View>(R.id.done).performClick() })
        assertEquals(21, list.adapter!!.itemCount)
    }

    companion object {
        /**
         * Every account is registered with this password; the login and password tests reuse it.
         */
        const val PASS = "Secret1"

        fun app() = RuntimeEnvironment.getApplication()

        /** Signs an account up on the backend stand-in (set-up); with [session] it becomes the app's session. */
        fun account(type: String, name: String, extra: Map<String, String> = emptyMap(), session: Boolean = true): JSONObject {
            // A nanoTime email gives each call a fresh account. extra is added after the defaults,
            // so a key in extra replaces the default of the same name.
            val u = api("registration_v2", mapOf("email" to "t4.${System.nanoTime()}@mail.example", "password" to PASS,
                "userType" to type, "fullName" to name) + extra).getJSONObject("userDetail")
            if (session) login(u)
            return u
        }

        /**
         * userType picks the model class Gson fills, so SessionManager gets a Vendor or a User as
         * the account requires.
         */
        fun login(u: JSONObject) {
            val sm = SessionManager(app())
            if (u.getString("userType") == "vendor") sm.createSession(Gson().fromJson(u.toString(), Vendor::class.java), false, "", "")
            else sm.createSession(Gson().fromJson(u.toString(), User::class.java), false, "", "")
        }

        /**
         * The profile is read with viewer's token, as that account would see it.
         */
        fun user(id: String, viewer: JSONObject): JSONObject =
            api("user/getUser", mapOf("user_id" to id), viewer.getString("authToken")).getJSONObject("userDetail")

        /**
         * The review list is read with the reviewed account's own token.
         */
        fun reviewsOf(u: JSONObject) = api("user/getUserReviews", mapOf("user_id" to u.getString("id")), u.getString("authToken")).getJSONArray("reviewList")

        /** An album of [images] images made on the backend (set-up): a multipart upload, then its title. */
        fun album(token: String, title: String, images: Int = 1): String {
            // The first upload goes with an empty album_id, and the id it returns goes with every
            // later upload. Example: images = 3 sends album_id "", then the returned id twice.
            var id = ""
            repeat(images) { n ->
                val c = URL("https://app-backend.example/service/user/addAlbumImage").openConnection() as HttpsURLConnection
                c.requestMethod = "POST"
                c.doOutput = true
                c.setRequestProperty("authToken", token)
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=t4")
                c.outputStream.use {
                    // The body is a hand-built multipart request with boundary t4: a file part
                    // whose content is plain text, then the album_id field and the closing
                    // boundary.
                    it.write("--t4\r\nContent-Disposition: form-data; name=\"album_image\"; filename=\"$n.jpg\"\r\n\r\n$title $n\r\n".toByteArray())
                    it.write("--t4\r\nContent-Disposition: form-data; name=\"album_id\"\r\n\r\n$id\r\n--t4--\r\n".toByteArray())
                }
                id = JSONObject(c.inputStream.bufferedReader().readText()).getJSONObject("albumDetail").getInt("album_id").toString()
            }
            // Title and description are set once, after the last upload.
            api("user/updateAlbum", mapOf("album_id" to id, "album_title" to title, "album_description" to "About $title"), token)
            return id
        }

        /**
         * The file holds text, not image data; nanoTime makes each file's content differ.
         */
        fun image(name: String) = File(app().cacheDir, name).apply { writeText("image $name ${System.nanoTime()}") }

        /** The album library's picker was started (and is declared); hands [file] back as the library does. */
        fun pick(file: File) {
            val started = shadowOf(app()).nextStartedActivity
            assertEquals(AlbumActivity::class.java.name, started.component!!.className)
            assertNotNull(app().packageManager.resolveActivity(started, 0))
            // sResult must have been set when the picker started, or !! throws; onAction with one
            // AlbumFile delivers it as the pick.
            AlbumActivity.sResult!!.onAction(arrayListOf(AlbumFile().apply { path = file.path }))
        }

        fun home(): Home_Activity = Robolectric.buildActivity(Home_Activity::class.java).setup().get()

        fun openDetail(home: Home_Activity, vendorId: String, viewer: JSONObject): View {
            // The vendor is fetched fresh and parsed into UserList, so the fragment starts from
            // the server's current rating and fields.
            home.addFragment(VendorDetail_Fragment().setData(Gson().fromJson(user(vendorId, viewer).toString(), UserList::class.java)), 0)
            return await { home.frag<VendorDetail_Fragment>()?.view }
        }

        /**
         * The drawer's ListView has children only after layout, so await retries until child i
         * exists.
         */
        fun drawerRow(home: Home_Activity, i: Int): View = await { home.findViewById<ListView>(R.id.lst_menu).getChildAt(i) }

        /**
         * Fragments are found by a tag equal to their class name, so this returns null for a
         * fragment added under any other tag.
         */
        inline fun <reified F : Fragment> Home_Activity.frag(): F? = supportFragmentManager.findFragmentByTag(F::class.java.name) as F?

        /** Runs the main looper, its clock going on, until [get] gives a value. */
        fun <T : Any> await(get: () -> T?): T {
            // Each pass also advances the looper clock by 20 ms so delayed posts run. A
            // RuntimeException from get (a missing view or adapter) counts as not yet, until
            // idleUntil's 20 s limit throws.
            var v: T? = null
            idleUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                v = try { get() } catch (e: RuntimeException) { null }
                v != null
            }
            return v!!
        }

        /**
         * 300 ms of looper time let layout, scroll settling and posted binds run.
         */
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        fun row(rv: RecyclerView, i: Int): View {
            // Scrolling first gets the row bound. Otherwise findViewHolderForAdapterPosition
            // returns null and the !! throws.
            rv.scrollToPosition(i)
            settle()
            return rv.findViewHolderForAdapterPosition(i)!!.itemView
        }

        /**
         * Rows are bound one by one in adapter order until one shows a TextView whose whole text
         * equals text. With no match, first throws NoSuchElementException.
         */
        fun rowWith(rv: RecyclerView, text: String): View =
            (0 until rv.adapter!!.itemCount).asSequence().map { row(rv, it) }.first { text in texts(it) }

        /** Scrolls [rv] to its end as a user does; true when that asked for another page (a progress dialog came and went). */
        fun loadsMore(rv: RecyclerView): Boolean {
            // The count of shown dialogs is taken first; a larger count afterwards means a page
            // was requested.
            val shown = ShadowDialog.getShownDialogs().size
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            settle()
            // After the jump to the last item, a one-pixel smooth scroll produces a scroll of its
            // own, as a user's finger would.
            rv.smoothScrollBy(0, 1)
            settle()
            if (ShadowDialog.getShownDialogs().size == shown) return false
            // The loop repeats while any progress dialog is showing, so chained page loads are all
            // waited out before returning true.
            do {
                idleUntil { ShadowDialog.getShownDialogs().none { it is CusDialogProg && it.isShowing } }
                settle() // a page that ends in view may ask for the next one at once
            } while (ShadowDialog.getShownDialogs().any { it is CusDialogProg && it.isShowing })
            return true
        }

        /**
         * The newest showing dialog of type T is returned, so dialogs already closed, though still
         * in the shown list, are skipped.
         */
        inline fun <reified T : Dialog> dialog(): T = await { ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing } }

        /** The text of the toast that [action] leads to. */
        fun toastOf(action: () -> Unit): String {
            // The toast count is taken first so a toast left from an earlier step is not taken as
            // this action's; await waits for the count to grow.
            val n = ShadowToast.shownToastCount()
            action()
            await { ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() > n } }
            return ShadowToast.getTextOfLatestToast()
        }

        /**
         * Fills both fields and presses done; callers read the outcome from the toast that
         * follows.
         */
        fun password(pop: CusPop_Change_pass, old: String, new: String) {
            pop.findViewById<EditText>(R.id.oldpass).setText(old)
            pop.findViewById<EditText>(R.id.new_password).setText(new)
            pop.findViewById<View>(R.id.done).performClick()
        }
    }
}
