/*
 * Shows one album in a full-screen dialog for the vendor side, with its title, description, a
 * swipeable pager of its images, a row of page dots, and controls to edit or delete the album. The
 * inner adapter inflates one page per attachment and opens a zoom dialog for the current image
 * when it is tapped. Each page change calls addBottomDots, which rebuilds the dots. Editing and
 * confirmed deletion are handed back to the owning Media_List_Fragment along with the album's
 * position. Deletion takes two steps: the delete card reveals a confirmation view, and done or
 * cross2 then settles it.
 */
package com.galbera.Custom_Views

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso
import com.galbera.Models.AlbumDetail
import com.galbera.Models.Album_Attachment
import com.galbera.Models.Message_New
import com.galbera.R
import com.galbera.fragments.Vendor_Fragments.Media_List_Fragment

/**
 * position is the album's index in the fragment's list and is passed back unchanged on edit and
 * delete; it is not the pager page, which onPageSelected receives under the same name.
 */
class CusDialog_Media_Viewer(
    internal val context: Context,
    internal val fragment: Media_List_Fragment,
    internal val album: AlbumDetail,
    val position: Int
) : Dialog(context, R.style.DialogThemes), View.OnClickListener, ViewPager.OnPageChangeListener {


    init {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.pop_cus_media_viewr)
        setColor()
        // setColor above has already set a resource background; this call replaces it, so the
        // window background ends up transparent.
        this.window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        findViewById<TextView>(R.id.heading).text = album.album_title
        findViewById<TextView>(R.id.description).text = album.album_description

        // The adapter is set before the page listener and the first dot build, both of which
        // depend on the album's attachments.
        findViewById<ViewPager>(R.id.viewPager).adapter =
            Media_Pager(context, album.album_attachments)
        listOf(
            findViewById<View>(R.id.delete),
            findViewById<View>(R.id.cross2),
            findViewById<View>(R.id.cross),
            findViewById<View>(R.id.edit),
            findViewById<View>(R.id.done),
            findViewById<View>(R.id.dimmer)
        ).forEach { it.setOnClickListener(this) }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        // Draws the dots for the first page at once, since no page change has been reported yet.
        addBottomDots(0)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cross -> dismiss()
            // Deletion confirmed
            R.id.done -> {
                // Here deleteAlbum runs before dismiss; the edit branch below does the reverse,
                // dismissing first and then asking the fragment for its update popup.
                fragment.deleteAlbum(album.id, position)
                dismiss()
            }
            R.id.edit -> {
                dismiss()
                fragment.initiateUpdate_Pop(album, position)
            }
            // Cancel the delete confirmation
            R.id.cross2 -> {
                findViewById<View>(R.id.dimmer).visibility = View.GONE
                findViewById<View>(R.id.delete_view).visibility = View.GONE
                findViewById<CardView>(R.id.edit).alpha = 1.0f
                // Undoes the dimming from the delete branch; delete itself never lost
                // clickability, only opacity.
                findViewById<CardView>(R.id.edit).isClickable = true
                findViewById<CardView>(R.id.delete).alpha = 1.0f
            }
            // Show the delete confirmation
            R.id.delete -> {
                findViewById<View>(R.id.dimmer).visibility = View.VISIBLE
                findViewById<View>(R.id.delete_view).visibility = View.VISIBLE
                findViewById<CardView>(R.id.edit).alpha = 0.5f
                findViewById<CardView>(R.id.delete).alpha = 0.5f
                // Only edit is made unclickable; delete stays clickable while the confirmation is
                // shown.
                findViewById<CardView>(R.id.edit).isClickable = false
            }
        }

    }


    /**
     * The default argument lets init call setColor() with no value; callers may pass another
     * colour resource.
     */
    fun setColor(colorcode: Int = R.color.black50p) {
        this.window!!.setBackgroundDrawableResource(colorcode)
    }


    /**
     * Assigned in addBottomDots, which init calls, so it is set before any page change arrives.
     */
    lateinit var dots: ArrayList<TextView>

    override fun onPageSelected(position: Int) {
        addBottomDots(position);
    }


    /**
     * Rebuilds every dot on each page change. removeAllViews runs first so old dots do not pile
     * up. Both colour arrays are read at index currentPage, starting over past their last entry.
     */
    fun addBottomDots(currentPage: Int) {

        dots = getViews(album.album_attachments.size)

        dots.ensureCapacity(album.album_attachments.size)
        var colorsActive = context.resources.getIntArray(R.array.array_dot_active)
        var colorsInactive = context.resources.getIntArray(R.array.array_dot_inactive)

        findViewById<LinearLayout>(R.id.layoutDots).removeAllViews()

        for (i in 0 until dots.size) {
            dots[i] = TextView(context)
            dots[i].text = Html.fromHtml("&#8226;")
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dots_size))
            // Example: with three attachments, currentPage 1 and a two-entry inactive array, all
            // three dots get colorsInactive[1]; the step below then recolours dot 1 with
            // colorsActive[1 % its size].
            dots[i].setTextColor(colorsInactive[currentPage % colorsInactive.size])
            findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
        }

        // An empty album yields no dots and nothing to recolour; for any other album, currentPage
        // must be below the attachment count.
        if (dots.size > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage % colorsActive.size])
    }


    /**
     * Returns size new TextViews, or none for size 0 since 1..0 is empty; addBottomDots then
     * replaces each slot with another TextView.
     */
    fun getViews(size: Int): ArrayList<TextView> {
        val list = ArrayList<TextView>()
        for (i in 1..size) {
            list.add(TextView(context))
        }
        return list
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }


    /**
     * Builds one page per attachment; being an inner class, it reaches the dialog's findViewById
     * to read the pager's current item.
     */
    inner class Media_Pager(
        internal val context: Context,
        internal val list: List<Album_Attachment>
    ) :
        PagerAdapter(), View.OnClickListener {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun onClick(v: View?) {
            val message = Message_New()
            // One listener serves every page, so the tapped image is found through the pager's
            // current item; dropping "thumb/" turns ".../thumb/a.jpg" into ".../a.jpg".
            message.imageURL = list[findViewById<ViewPager>(R.id.viewPager).currentItem].album_image.replace("thumb/","")
            CusDialog_zoom_view(context, message, true).show()
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView(obj as LinearLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching, then added to the container by hand and returned as the
            // page key, which isViewFromObject matches by identity.
            val newView = layoutInflater.inflate(R.layout.pager_adapter2, container, false)
            newView.findViewById<ImageView>(R.id.viewPagerItem_image1).setOnClickListener(this)
            // Applies the same "thumb/" removal as onClick, so the page and the zoom view load one
            // URL; the transparent placeholder shows until Picasso finishes, and fit() scales to
            // the ImageView's bounds.
            Picasso.with(context).load(list[position].album_image.replace("thumb/","")).placeholder(R.color.transparent)
                .fit().into(newView.findViewById<ImageView>(R.id.viewPagerItem_image1))
            container.addView(newView);
            return newView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }
}
