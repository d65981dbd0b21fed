/*
 * Shows one album read-only in the same dialog layout, with its title, description, update date, a
 * swipeable pager of its images and page dots. The delete and edit cards are hidden and only cross
 * is wired, so closing is the only action. Unlike the vendor dialog, pages use the pager_adapter
 * layout, load album_image unchanged and have no tap-to-zoom. Each page change calls
 * addBottomDots, which rebuilds the dots for that page.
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
import com.galbera.R
import com.galbera.Utils.Util

class CusDialog_Media_Viewer_User(
    internal val context: Context,
    internal val album: AlbumDetail
) : Dialog(context, R.style.DialogThemes), View.OnClickListener, ViewPager.OnPageChangeListener {


    init {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.pop_cus_media_viewr)
        setColor()
        // Replaces the background that setColor just set, leaving the window transparent.
        this.window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        findViewById<TextView>(R.id.heading).text = album.album_title
        findViewById<TextView>(R.id.description).text = album.album_description

        findViewById<ViewPager>(R.id.viewPager).adapter =
            Media_Pager(context, album.album_attachments)
        // Only cross gets a listener; the other controls in the shared layout stay unwired.
        listOf<View>(
            findViewById(R.id.cross)
        ).forEach { it.setOnClickListener(this) }



        // Hiding these cards from the shared layout keeps edit and delete out of reach, since this
        // class has no handler for them.
        findViewById<CardView>(R.id.delete).visibility = View.GONE
        findViewById<CardView>(R.id.edit).visibility = View.GONE
        findViewById<TextView>(R.id.date).visibility = View.VISIBLE
        // Made visible here and filled from updated_on through Util.convertDate.
        findViewById<TextView>(R.id.date).text = Util.convertDate(album.updated_on)




        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        // Builds the dots for page 0 immediately, since no page change has been reported yet.
        addBottomDots(0)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cross -> dismiss()
        }

    }

    /**
     * Set by addBottomDots, which init calls, so it is assigned before any page change.
     */
    lateinit var dots: ArrayList<TextView>

    override fun onPageSelected(position: Int) {
        addBottomDots(position);
    }


    /**
     * The dots follow the same rules: colours are read at index currentPage (starting over past the
     * arrays' last entry), and an empty album is guarded below.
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
            // Example: with two attachments on page 1, both dots take colorsInactive[1 % its
            // size], then dot 1 is recoloured active below.
            dots[i].setTextColor(colorsInactive[currentPage % colorsInactive.size])
            findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
        }

        // Guards an empty album, where dots[currentPage] would have no element to read.
        if (dots.size > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage % colorsActive.size])
    }


    /**
     * Gives size new TextViews, or an empty list for size 0; addBottomDots replaces each of them.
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


    fun setColor(colorcode: Int = R.color.black50p) {
        this.window!!.setBackgroundDrawableResource(colorcode)
    }


    /**
     * Registers no click listener, so tapping an image does nothing.
     */
    inner class Media_Pager(
        internal val context: Context,
        internal val list: List<Album_Attachment>
    ) : PagerAdapter() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return list.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the view that instantiateItem returned as the page key.
            container.removeView(obj as LinearLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated unattached, added to the container by hand and returned, so
            // isViewFromObject can match it by identity.
            val newView = layoutInflater.inflate(R.layout.pager_adapter, container, false)
            // Loads album_image as given, with a transparent placeholder until Picasso finishes;
            // fit() scales the image to the ImageView's bounds.
            Picasso.with(context).load(list[position].album_image).placeholder(R.color.transparent)
                .fit().into(newView.findViewById<ImageView>(R.id.viewPagerItem_image1))
            container.addView(newView);
            return newView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }
}
