/*
 * Robolectric tests that drive a vendor's album screens through their dialogs and check the
 * outcome both in toasts and on the backend. Every test creates a vendor account in category 2.
 * Most tests reach the media list through openMedia, which follows the drawer, Profile_Detail and
 * the view_media button. Uploads go through addImage, which pairs a button tap with a picked image
 * and returns the resulting toast. albums reads the stored album list back from the backend, so
 * dialog results are compared with what the server kept.
 */
package com.galbera

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbera.Custom_Views.Add_media_pop_up
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Custom_Views.CusDialog_Media_Viewer
import com.galbera.Custom_Views.CusDialog_zoom_view
import com.galbera.VendorTest.Companion.account
import com.galbera.VendorTest.Companion.album
import com.galbera.VendorTest.Companion.app
import com.galbera.VendorTest.Companion.await
import com.galbera.VendorTest.Companion.dialog
import com.galbera.VendorTest.Companion.drawerRow
import com.galbera.VendorTest.Companion.frag
import com.galbera.VendorTest.Companion.home
import com.galbera.VendorTest.Companion.image
import com.galbera.VendorTest.Companion.loadsMore
import com.galbera.VendorTest.Companion.pick
import com.galbera.VendorTest.Companion.row
import com.galbera.VendorTest.Companion.toastOf
import com.galbera.fragments.Vendor_Fragments.Media_List_Fragment
import com.galbera.fragments.Vendor_Fragments.Profile_Detail
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A vendor's albums (list, create, view, zoom, edit, delete) and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest : AppTest() {
    /**
     * Granting both permissions up front lets upload taps go straight to the picker; the
     * permission test instead walks through the request itself.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun vendorCreatesViewsZoomsEditsAndDeletesAnAlbum() {
        val me = account("vendor", "Album Vendor", mapOf("category" to "2"))
        shadowOf(app()).grantPermissions(*storage)
        val (_, media) = openMedia()
        // takeIf yields null until no_post is visible, so this step gets the view only once the
        // empty first page has shown.
        val empty = await { media.findViewById<TextView>(R.id.no_post).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No media available", empty.text.toString())
        media.findViewById<View>(R.id.right_icon).performClick()
        val add = dialog<Add_media_pop_up>()
        assertEquals("Image uploaded successfully", addImage(add, R.id.upload, "a.jpg"))
        assertEquals("Image uploaded successfully", addImage(add, R.id.upload2, "b.jpg"))
        // The pager holds one page per uploaded image.
        assertEquals(2, add.findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
        // a deleted image stays deleted when the next one is uploaded
        assertEquals("Image deleted successfully", toastOf { add.findViewById<View>(R.id.cvDelete).performClick() })
        // The count went 2, then 1 after the delete, then 2 again after this upload; a count of 3
        // would mean the deleted image had come back.
        assertEquals("Image uploaded successfully", addImage(add, R.id.upload2, "b2.jpg"))
        assertEquals(2, add.findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
        add.findViewById<EditText>(R.id.title).setText("Beach")
        add.findViewById<EditText>(R.id.description).setText("Sunset shots")
        assertEquals("Album created successfully", toastOf { add.findViewById<View>(R.id.done).performClick() })
        // A successful create closes the dialog.
        assertFalse(add.isShowing)
        // The server kept both remaining attachments of the first album.
        assertEquals(2, albums(me).getJSONObject(0).getJSONArray("album_attachments").length())
        val list = media.findViewById<RecyclerView>(R.id.list_recycler)
        // The row must show both the title and the description typed into the dialog.
        await { row(list, 0).takeIf { "Beach" in texts(it) && "Sunset shots" in texts(it) } }.performClick()

        val viewer = dialog<CusDialog_Media_Viewer>()
        assertEquals("Beach", viewer.findViewById<TextView>(R.id.heading).text.toString())
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // getChildAt(0) stays null until the pager has laid out its first page, hence the wait.
        await { pager.getChildAt(0) }.findViewById<View>(R.id.viewPagerItem_image1).performClick()
        val zoom = dialog<CusDialog_zoom_view>()
        zoom.findViewById<View>(R.id.cross).performClick()
        assertFalse(zoom.isShowing)

        viewer.findViewById<View>(R.id.edit).performClick()
        val edit = dialog<Add_media_pop_up>()
        // The edit flow reuses the same dialog class; the done button's label is what tells it
        // apart.
        assertEquals("Update", edit.findViewById<TextView>(R.id.done).text.toString())
        assertEquals("Image deleted successfully", toastOf { edit.findViewById<View>(R.id.cvDelete).performClick() })
        // Deleting one of the two images leaves 1; the upload below brings it back to 2, which the
        // stored album confirms.
        assertEquals(1, edit.findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
        assertEquals("Image uploaded successfully", addImage(edit, R.id.upload2, "c.jpg"))
        edit.findViewById<EditText>(R.id.title).setText("Beach 2024")
        assertEquals("Album updated successfully", toastOf { edit.findViewById<View>(R.id.done).performClick() })
        val stored = albums(me).getJSONObject(0)
        assertEquals("Beach 2024", stored.getString("album_title"))
        assertEquals(2, stored.getJSONArray("album_attachments").length())

        await { row(list, 0).takeIf { "Beach 2024" in texts(it) } }.performClick()
        val last = dialog<CusDialog_Media_Viewer>()
        last.findViewById<View>(R.id.delete).performClick()
        // The first delete tap only reveals a confirmation view; done inside the viewer then
        // performs the deletion.
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.delete_view).visibility)
        assertEquals("Album deleted successfully", toastOf { last.findViewById<View>(R.id.done).performClick() })
        // After deletion the list is empty, the empty notice is back, and the server list is empty
        // too.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, media.findViewById<View>(R.id.no_post).visibility)
        assertEquals(0, albums(me).length())
    }

    @Test
    fun albumFormChecksPermissionsAndServerRefusals() {
        val me = account("vendor", "Strict Vendor", mapOf("category" to "2"))
        // Created without an image count; the refusal at the cvDelete tap below depends on this
        // album holding a single image.
        album(me.getString("authToken"), "Single")
        val (home, media) = openMedia()
        val list = media.findViewById<RecyclerView>(R.id.list_recycler)
        await { row(list, 0).takeIf { "Single" in texts(it) } }.performClick()
        dialog<CusDialog_Media_Viewer>().findViewById<View>(R.id.edit).performClick()
        val edit = dialog<Add_media_pop_up>()
        assertEquals("You should have atleast 1 image for your album", toastOf { edit.findViewById<View>(R.id.cvDelete).performClick() })
        // Closes the edit dialog without saving, so the next dialog starts empty.
        edit.findViewById<View>(R.id.cross).performClick()

        media.findViewById<View>(R.id.right_icon).performClick()
        val add = dialog<Add_media_pop_up>()
        val done = add.findViewById<View>(R.id.done)
        // With no image at all, done is refused before title or description are checked.
        assertEquals(app().getString(R.string.add_media_a), toastOf { done.performClick() })
        // storage permission first; once granted the picker opens
        add.findViewById<View>(R.id.upload).performClick()
        // ShadowActivity records the request; WRITE_EXTERNAL_STORAGE comes first in the requested
        // array.
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        // refused, as the system answers: not asked again until the next tap
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        // The same request object after a denial shows that no new request was made on its own.
        assertSame(asked, shadowOf(home).lastRequestedPermission)
        add.findViewById<View>(R.id.upload).performClick()
        val again = shadowOf(home).lastRequestedPermission
        shadowOf(app()).grantPermissions(*storage)
        // The grant is delivered straight to the activity's callback, after which the picker is
        // open for pick.
        home.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Image uploaded successfully", toastOf { pick(image("d.jpg")) })

        val title = add.findViewById<EditText>(R.id.title)
        val description = add.findViewById<EditText>(R.id.description)
        // The checks run in order: empty title, then a title that is too short ("A" fails, "AB"
        // passes), then an empty description.
        assertEquals(app().getString(R.string.titile_a), toastOf { done.performClick() })
        title.setText("A")
        assertEquals(app().getString(R.string.titile_a_len), toastOf { done.performClick() })
        title.setText("AB")
        assertEquals(app().getString(R.string.discrio_a), toastOf { done.performClick() })
        // The toast comes from setText itself, so the description length check runs as the text
        // changes rather than on done.
        assertEquals(app().getString(R.string.descrip_a), toastOf { description.setText("x".repeat(200)) })
        description.setText("Short")

        // Logging out on the backend invalidates the token the dialog still sends.
        api("user/logout", token = me.getString("authToken"))
        // The upload refusal surfaces as the raw JSON array text, while the save refusal below
        // shows the plain message.
        assertEquals("[\"Invalid auth token\"]", addImage(add, R.id.upload2, "e.jpg"))
        assertEquals("Invalid auth token", toastOf { done.performClick() })
        // A refused save keeps the dialog open with its single image intact.
        assertTrue(add.isShowing)
        assertEquals(1, add.findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
    }

    @Test
    fun pagingStopsOnAnEmptyPageAndANewAlbumGoesOnTop() {
        val me = account("vendor", "Busy Vendor", mapOf("category" to "2"))
        // Exactly 20 albums, one full page, so the next page asked for is empty.
        repeat(20) { album(me.getString("authToken"), "Old $it") }
        shadowOf(app()).grantPermissions(*storage)
        val (_, media) = openMedia()
        val list = await { media.findViewById<RecyclerView>(R.id.list_recycler).takeIf { it.adapter!!.itemCount == 20 } }
        // The second call returns false because the empty page switched paging off; the row count
        // and the hidden notice do not change.
        assertTrue(loadsMore(list)) // offset 20: an empty page
        assertFalse(loadsMore(list))
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals(View.GONE, media.findViewById<View>(R.id.no_post).visibility)

        media.findViewById<View>(R.id.right_icon).performClick()
        val add = dialog<Add_media_pop_up>()
        addImage(add, R.id.upload, "f.jpg")
        add.findViewById<EditText>(R.id.title).setText("Newest")
        add.findViewById<EditText>(R.id.description).setText("On top")
        // stepped one message at a time, so the list is seen before the reload's answer replaces it
        val n = ShadowToast.shownToastCount()
        add.findViewById<View>(R.id.done).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        while (ShadowToast.shownToastCount() == n) {
            check(System.currentTimeMillis() < end) { "no toast" }
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        assertEquals("Album created successfully", ShadowToast.getTextOfLatestToast())
        val adapter = list.adapter!!
        // 20 old albums plus the new one inserted on top before any reload arrives.
        assertEquals(21, adapter.itemCount)
        // Binds position 0 directly, so the check does not depend on layout.
        val top = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Newest", top.itemView.findViewById<TextView>(R.id.title).text.toString())
        // the reload of the first page starts paging over: the oldest album is the next page
        await { adapter.itemCount.takeIf { it == 20 } }
        assertTrue(loadsMore(list))
        assertEquals(21, adapter.itemCount)
    }

    @Test
    fun turningTheScreenWhileTheAlbumsLoad() {
        account("vendor", "Turning Vendor", mapOf("category" to "2"))
        // Built by hand because recreate needs the ActivityController.
        val screen = Robolectric.buildActivity(Home_Activity::class.java).setup()
        drawerRow(screen.get(), 0).performClick()
        await { screen.get().frag<Profile_Detail>()?.view }.findViewById<View>(R.id.view_media).performClick()
        val queue = Galbera.instance.requestQueue
        // Requests queue up but get no answer until start is called.
        queue.stop() // a slow network: the album list's answer is held back
        await { screen.get().frag<Media_List_Fragment>()?.view }
        // The progress dialog of the album list request that is still pending.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<CusDialogProg>().last { it.isShowing }
        screen.recreate() // the screen turns; the answer comes after the screen it was asked for is gone
        queue.start()
        // Passes once that dialog is dismissed by the late answer, after the screen that asked has
        // been recreated.
        idleUntil { !loading.isShowing }
    }

    /**
     * At xhdpi one dp is two pixels, so the dot size check can tell dp from px.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun dotsKeepTheirSizeAndFollowTheLastOfManyImages() {
        val me = account("vendor", "Prolific Vendor", mapOf("category" to "2"))
        // 51 images, so a dot exists for index 50.
        album(me.getString("authToken"), "Many", 51)
        val (_, media) = openMedia()
        await { row(media.findViewById(R.id.list_recycler), 0).takeIf { "Many" in texts(it) } }.performClick()
        val viewer = dialog<CusDialog_Media_Viewer>()
        // textSize is in pixels and getDimension converts the dimen to pixels, so the two compare
        // directly.
        assertEquals(app().resources.getDimension(R.dimen.dots_size), dot(viewer, 0).textSize)
        lastPage(viewer, R.id.viewPager)
        viewer.findViewById<View>(R.id.edit).performClick()
        // The edit dialog's pager must keep the same dot behaviour as the viewer.
        lastPage(dialog<Add_media_pop_up>(), R.id.media_pager)
    }

    /** Pages [dialog]'s [pager] to the 51st image; its dot is the one lit. */
    private fun lastPage(dialog: Dialog, pager: Int) {
        // Index 50 is the 51st image.
        dialog.findViewById<ViewPager>(pager).currentItem = 50
        // The lit dot takes the first colour of array_dot_active.
        assertEquals(app().resources.getIntArray(R.array.array_dot_active)[0], dot(dialog, 50).currentTextColor)
    }

    /**
     * The dots are TextView children of layoutDots, one per image, in page order.
     */
    private fun dot(dialog: Dialog, i: Int) = dialog.findViewById<LinearLayout>(R.id.layoutDots).getChildAt(i) as TextView

    private fun openMedia(): Pair<Home_Activity, View> {
        val home = home()
        drawerRow(home, 0).performClick()
        // Drawer row 0 opens Profile_Detail, whose view_media button opens the media list.
        await { home.frag<Profile_Detail>()?.view }.findViewById<View>(R.id.view_media).performClick()
        val media = await { home.frag<Media_List_Fragment>()?.view }
        return home to media
    }

    /** Picks [name] for the album dialog through [button]; the toast that the upload gives. */
    private fun addImage(dialog: Add_media_pop_up, button: Int, name: String) = toastOf {
        // The tap and the pick happen inside toastOf, so the returned text is the upload's toast.
        dialog.findViewById<View>(button).performClick()
        pick(image(name))
    }

    /**
     * Reads the vendor's own albums with its id and token, returning the list array under
     * albumDetail.
     */
    private fun albums(me: JSONObject) = api("user/getAlbumList", mapOf("user_id" to me.getString("id")),
        me.getString("authToken")).getJSONObject("albumDetail").getJSONArray("list")
}
