/*
 * Robolectric tests that drive the list screens inside Home_Activity: inspirations, vendor events,
 * my events and notifications. Each test registers and logs in through HomeFlows, opens home(),
 * waits for a first page of 20 rows and then scrolls to the end to check which page offsets the
 * app asks for. Listeners on Galbera.instance.requestQueue record the queued URLs, so they are
 * added before home() to catch the first request. Pull-to-refresh is called through the
 * SwipeRefreshLayout's own listener. Other checks cover read-more dialogs, the texts shown for an
 * empty list and where a tapped row leads.
 */
package com.galbera

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.galbera.Adapter.MyImaginations_Adapter
import com.galbera.HomeFlows.drawerRow
import com.galbera.HomeFlows.home
import com.galbera.HomeFlows.logIn
import com.galbera.HomeFlows.post
import com.galbera.HomeFlows.register
import com.galbera.HomeFlows.row
import com.galbera.HomeFlows.rows
import com.galbera.HomeFlows.settle
import com.galbera.HomeFlows.waitFor
import com.galbera.fragments.Imaginations_Fragment
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Vendor_Fragments.Events_List
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment
import com.galbera.fragments.user_fragments.My_Post_Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Inspirations, notifications and the list rules: paging, refresh, the empty-list text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class ListsTest : AppTest() {
    /**
     * Works only while a fragment is current and its view holds list_recycler; in any other state
     * the !! or the lookup fails.
     */
    private fun list(home: Home_Activity) = home.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.list_recycler)
    /**
     * The cast holds only for the inspirations list, so only the inspirations tests call this.
     */
    private fun titles(list: RecyclerView) = (list.adapter as MyImaginations_Adapter).list.map { it.title }
    /**
     * The four titles expected, in this order, at the top of the first inspirations page.
     */
    private val seedTitles = listOf("A garden birthday", "Small weddings", "Colour themes", "Music that fits")

    /** Read-more on [row] shows [title] and the whole [body] in a dialog; its cross closes it. */
    private fun readMore(row: View, moreId: Int, title: String, body: String) {
        row.findViewById<View>(moreId).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Other texts in the dialog are filtered out, but the title and the body must each appear
        // exactly once, with the title first.
        assertEquals(listOf(title, body), texts(dialog.window!!.decorView).filter { it == title || it == body })
        // The dialog must close on the cross alone, with nothing else on screen touched.
        dialog.findViewById<View>(R.id.cross).performClick()
        assertFalse(dialog.isShowing)
    }

    /** A user's fling to the end of [list], as far as it goes. */
    private fun flingToEnd(list: RecyclerView) {
        // A million pixels is far more than any list here holds, so the scroll stops at the last
        // row.
        list.smoothScrollBy(0, 1_000_000)
        settle(3000)
    }

    /** The user's pull on the list: SwipeRefreshLayout hands it to its listener once the spinner is out. */
    private fun pullToRefresh(home: Home_Activity) {
        val swipe = home.getCurrentFragment()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // SwipeRefreshLayout offers no getter for its listener, so the private field is read by
        // reflection; if the field were renamed, getDeclaredField would throw
        // NoSuchFieldException.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // The spinner is turned on before onRefresh, so the fragment sees the same state that a
        // real pull leaves.
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun vendorDrawerOpensInspirationsWithReadMore() {
        logIn(register("vendor"))
        val home = home()
        // For a vendor, drawer row 2 opens the inspirations, as the cast on the next line
        // requires.
        drawerRow(home, 2)
        val fragment = home.getCurrentFragment() as Imaginations_Fragment
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.title_bar).visibility)
        val list = list(home)
        waitFor { list.adapter?.itemCount == 20 }
        settle()
        assertEquals(seedTitles, titles(list).take(4))
        val long = row(list, "A garden birthday")
        // When a row shows its read-more link, its viewGap is hidden; the short row below shows
        // the opposite.
        assertEquals(View.GONE, long.findViewById<View>(R.id.viewGap).visibility)
        readMore(long, R.id.tvReadMore, "A garden birthday", "Fairy lights in the trees, a long table on the lawn and a " +
            "cake that matches the flowers: a birthday outdoors needs little more than a warm evening.")
        val short = row(list, "Small weddings")
        assertEquals(View.GONE, short.findViewById<View>(R.id.tvReadMore).visibility)
        assertEquals(View.VISIBLE, short.findViewById<View>(R.id.viewGap).visibility)

        // The back arrow returns a vendor to Events_List, and the top bar rv_top is shown again.
        fragment.requireView().findViewById<View>(R.id.iv_back).performClick()
        settle(1000)
        assertTrue(home.getCurrentFragment() is Events_List)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rv_top).visibility)
    }

    @Test
    fun inspirationsPageUntilAnEmptyPageAndARefreshStartsPagingAgain() {
        logIn(register("user"))
        val urls = mutableListOf<String>()
        // Only queued requests for inspirations are recorded. Their order gives the pages: urls[0]
        // is the first page.
        Galbera.instance.requestQueue.addRequestEventListener { r, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.url.contains("inspirations")) urls += r.url
        }
        val home = home()
        val list = list(home)
        waitFor { list.adapter?.itemCount == 20 }
        settle()
        // The seed has 21 inspirations, so the second page adds a single row, taking the count
        // from 20 to 21.
        flingToEnd(list)
        waitFor { list.adapter!!.itemCount == 21 }
        settle(3000) // the list's own scroll to the new page ends, and may already ask for the next one
        if (urls.size < 3) { // the second page came after the scroll had stopped: scroll away and back
            list.smoothScrollBy(0, -2000)
            settle(3000)
            flingToEnd(list)
        }
        // Paging is finished when a third request has been made and the fragment's getPagination
        // flag has turned false.
        waitFor { urls.size >= 3 && !(home.getCurrentFragment() as Imaginations_Fragment).getPagination }
        // the next page is asked for by its offset, the page after it comes back empty and paging stops
        assertEquals(21, titles(list).distinct().size)
        assertEquals(seedTitles, titles(list).take(4))
        // Offsets advance by the page size of 20: the second page is asked for with offset 20 and
        // the third with offset 40.
        assertTrue(urls[1].contains("offset=20") && urls[2].contains("offset=40"))
        // Once paging has stopped, scrolling away and flinging to the end again must queue no
        // further request.
        val asked = urls.size
        list.smoothScrollBy(0, -2000)
        settle(3000)
        flingToEnd(list)
        settle(3000)
        assertEquals(asked, urls.size)

        // A refresh reloads the first page in place of the list (back to 20 rows, not 41), and the
        // next fling pages again.
        pullToRefresh(home)
        waitFor { list.adapter!!.itemCount == 20 }
        settle()
        flingToEnd(list)
        waitFor { list.adapter!!.itemCount == 21 }
        assertEquals(21, titles(list).distinct().size)
    }

    @Test
    fun inspirationsAskOnePageAtATimeAndAnswersAfterLeavingAreDropped() {
        logIn(register("vendor"))
        val home = home()
        drawerRow(home, 2)
        val list = list(home)
        waitFor { list.adapter?.itemCount == 20 }
        settle()
        // Requests made from here on are listed in held.urls until held.answer() is called.
        val held = HeldAnswers()
        flingToEnd(list)
        // A 1-pixel scroll after the fling gives more scroll-state changes at the end of the list.
        // Only one request may result.
        list.smoothScrollBy(0, 1) // more scroll states at the end while the next page is on its way
        settle(1000)
        // Exactly one request, and it is for offset 20, so the extra scroll states did not ask
        // again.
        assertEquals(1, held.urls.size)
        assertTrue(held.urls[0].contains("offset=20"))
        // a pull, then back to the events before the answers come
        pullToRefresh(home)
        home.getCurrentFragment()!!.requireView().findViewById<View>(R.id.iv_back).performClick()
        settle(1000)
        // The answers arrive after the user has left. The Events_List must stay current rather
        // than be replaced by the inspirations.
        held.answer()
        assertTrue(home.getCurrentFragment() is Events_List)
    }

    @Test
    fun theEmptyListTextGoesAwayWhenARefreshBringsInspirations() {
        logIn(register("user"))
        // The stand-in always has its seed inspirations, so the first answer here is an empty list of its shape.
        val empty = RequestQueue(NoCache(), Network { NetworkResponse("""{"inspirations":[]}""".toByteArray()) })
        // The queue is started before home() so that the first inspirations request is dispatched
        // and answered empty.
        Galbera.instance.mRequestQueue = empty.also { it.start() }
        val home = home()
        val noItems = home.getCurrentFragment()!!.requireView().findViewById<TextView>(R.id.no_inspiration)
        waitFor { list(home).adapter != null }
        assertEquals(View.VISIBLE, noItems.visibility)
        assertEquals("No inspirations available", noItems.text.toString())
        // After the stop and the null, the refresh below is no longer answered by the empty queue.
        // It brings the 20 rows of the first page.
        empty.stop()
        Galbera.instance.mRequestQueue = null

        pullToRefresh(home)
        waitFor { list(home).adapter!!.itemCount == 20 }
        assertEquals(View.GONE, noItems.visibility)
        // The spinner must be off once the refreshed page has arrived.
        assertFalse(home.getCurrentFragment()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }

    /** The offsets of the [path] pages the app asks for, in order. */
    private fun offsets(path: String) = mutableListOf<String>().also { pages ->
        Galbera.instance.requestQueue.addRequestEventListener { r, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.url.contains(path)) pages += r.url.substringAfter("offset=").substringBefore("&")
        }
    }

    /** The end of [list] in view, a fling and the touch that stops it: two scroll states before any answer. */
    private fun flingStoppedAtEnd(list: RecyclerView) {
        // Brings the last row into view without a fling, so no scroll state changes while the
        // first page is settling.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        // A 1-pixel smooth scroll puts the list in SCROLL_STATE_SETTLING. stopScroll then sets it
        // to IDLE at once, before any answer can come back.
        list.smoothScrollBy(0, 1)
        list.stopScroll()
    }

    @Test
    fun vendorEventsAskOnePageAtATimeAndARefreshStartsPagingAgain() {
        val u = register("user")
        // 21 posts in category 3 make one full page of 20 plus one row on a second page.
        repeat(21) { post(u, "3") }
        logIn(register("vendor", category = "3"))
        // Registered before home() so that offset 0 of the first page is recorded.
        val pages = offsets("getPostList")
        val home = home()
        val events = home.getCurrentFragment() as Events_List
        val list = list(home)
        waitFor { list.adapter?.itemCount == 20 }
        settle()
        flingStoppedAtEnd(list)
        // Two scroll states at the end yield a single request for offset 20, not two.
        assertEquals(listOf("0", "20"), pages)
        // Loads more until a page comes back empty and the fragment clears getPagination.
        waitFor { VendorTest.loadsMore(list); !events.getPagination } // until a page comes back empty

        pullToRefresh(home)
        val swipe = events.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        waitFor { !swipe.isRefreshing }
        val asked = pages.size
        // After the refresh has finished, paging restarts: the first new request asks for offset
        // 20 again.
        assertTrue(VendorTest.loadsMore(list))
        assertEquals("20", pages[asked])
    }

    @Test
    fun myEventsAskOneNextPageAtATime() {
        val u = register("user")
        val v = register("vendor", category = "3")
        // The vendor marks each of the 21 posts with post/doingEvent, so its my-events list has 21
        // entries.
        repeat(21) { api("post/doingEvent", mapOf("post_id" to post(u, "3")), v.token) }
        logIn(v)
        val pages = offsets("getMyPostList")
        val home = home()
        // For this vendor, drawer row 3 opens the list whose requests go to getMyPostList.
        drawerRow(home, 3)
        val list = list(home)
        waitFor { list.adapter?.itemCount == 20 }
        settle()
        flingStoppedAtEnd(list)
        assertEquals(listOf("0", "20"), pages)
        // The single row of the second page is appended after the one request for offset 20.
        waitFor { list.adapter!!.itemCount == 21 }
    }

    @Test
    fun vendorNotificationsShowAndOpenEachByItsType() {
        val v = register("vendor", category = "4")
        val u = register("user")
        val review = "Played all night and read the room perfectly; the dance floor was never empty, not even at two in the morning."
        // The review and the post below give the category-4 vendor two notifications, one of each
        // type.
        api("user/addReview", mapOf("review_for" to v.id, "rating" to "4", "review_description" to review), u.token)
        val postId = post(u, "4")
        logIn(v)
        val home = home()
        drawerRow(home, 4)
        assertTrue(home.getCurrentFragment() is Notification_List)
        val list = list(home)
        waitFor { list.adapter?.itemCount == 2 }
        settle()
        assertTrue(texts(home).contains("Notifications"))
        val reviewRow = row(list, "New review")
        // The review notification's body joins the reviewer's full name, the rating and the review
        // text.
        val reviewBody = "${u.fullName} rated you 4 stars: $review"
        assertTrue(texts(reviewRow).containsAll(listOf(u.fullName, "New review", reviewBody)))
        readMore(reviewRow, R.id.tv_read_more, u.fullName, reviewBody)
        val postRow = row(list, "New event")
        // A post notification names the poster and the event. Its body is short, so it has no
        // read-more link.
        assertTrue(texts(postRow).any { it.startsWith("${u.fullName} posted a Wedding on 2031-06-20") })
        assertEquals(View.GONE, postRow.findViewById<View>(R.id.tv_read_more).visibility)

        // A post notification opens Event_Details_Direct in a new activity, with the post id
        // passed as post_data.
        postRow.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(Event_Details_Direct::class.java.name, next.component!!.className)
        assertEquals(postId, next.getStringExtra("post_data"))
        // a second tap within 3 s is ignored
        reviewRow.performClick()
        settle()
        assertTrue(home.getCurrentFragment() is Notification_List)
        settle(3000)
        reviewRow.performClick()
        settle()
        // After the 3 seconds, a review notification opens ReviewList_Fragment inside home, where
        // the review text is shown.
        assertTrue(home.getCurrentFragment() is ReviewList_Fragment)
        waitFor { texts(home.getCurrentFragment()!!.requireView()).contains(review) }
    }

    @Test
    fun userNotificationsAreEmptyUntilAVendorDoesAPostWhichOpensMyPosts() {
        val u = register("user")
        logIn(u)
        val home = home()
        drawerRow(home, 2)
        // var, because the fragment is made anew when it is opened again below and this view must
        // then be looked up afresh.
        var noItems = home.getCurrentFragment()!!.requireView().findViewById<TextView>(R.id.no_post)
        waitFor { noItems.visibility == View.VISIBLE }
        assertEquals("No notification available", noItems.text.toString())
        // Back from the notifications returns a user to the inspirations.
        home.onBackPressed()
        settle(1000)
        assertTrue(home.getCurrentFragment() is Imaginations_Fragment)

        val v = register("vendor", category = "2")
        // nanoTime makes the address unique, so the text check at the end finds this post and no
        // other.
        val address = "Garden hall ${System.nanoTime()}"
        val postId = post(u, "2", address)
        api("post/doingEvent", mapOf("post_id" to postId), v.token)
        drawerRow(home, 2)
        val list = list(home)
        waitFor { list.adapter?.itemCount == 1 }
        settle()
        // The new fragment's no_post view, not the one held from the earlier opening.
        noItems = home.getCurrentFragment()!!.requireView().findViewById(R.id.no_post)
        assertEquals(View.GONE, noItems.visibility)
        // A user's post notification opens My_Post_Fragment inside home rather than starting a new
        // activity, as the null check below confirms.
        rows(list).single().performClick()
        settle(1500)
        assertTrue(home.getCurrentFragment() is My_Post_Fragment)
        assertEquals("My Posts", home.findViewById<TextView>(R.id.tv_title_home).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.menu_fab).visibility)
        waitFor { texts(list(home)).contains(address) }
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
