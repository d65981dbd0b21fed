/*
 * Shows one album in a dialog: its title, description and formatted update date, a swipeable pager
 * of its attachment images, and a row of bullet dots marking the current page. The constructor
 * builds everything, hides the delete and edit cards, then registers this dialog as the pager's
 * page listener so that each onPageSelected rebuilds the dots through addBottomDots. The inner
 * Media_Pager serves one page per attachment from the same list the dots are counted from.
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

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.galbera.Models.AlbumDetail
import com.galbera.Models.Album_Attachment
import com.galbera.R
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util

class CusDialog_Media_Viewer_User2(internal val context: Context, internal val album: AlbumDetail) : Dialog(context, R.style.DialogThemes), View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Assigned first by the addBottomDots(0) call in the constructor, so it holds a list before
     * any page change can read it.
     */
    lateinit var dots: ArrayList<TextView>


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pop_cus_media_viewr2)
        setColor()
        // Runs after setColor(), so this transparent drawable replaces the black50p background
        // that call set.
        window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))


        val heading = findViewById<TextView>(R.id.heading)
        heading.text = album.album_title
        val description = findViewById<TextView>(R.id.description)
        description.text = album.album_description


        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.setAdapter(Media_Pager(context, album.album_attachments))


        // Only the cross button is wired here; onClick dismisses on its id and ignores any other.
        for (view in arrayOf<AppCompatImageView>(findViewById(R.id.cross))) {
            view.setOnClickListener(this)
        }

        // Viewer mode: editing actions are hidden, the update date is shown
        val delete = findViewById<CardView>(R.id.delete)
        delete.visibility = View.GONE
        val edit = findViewById<CardView>(R.id.edit)
        edit.visibility = View.GONE
        val date = findViewById<TextView>(R.id.date)
        date.visibility = View.VISIBLE
        findViewById<TextView>(R.id.date).text = Util.convertDate(album.updated_on)



        viewPager.addOnPageChangeListener(this)

        // Draws the dot row for the first page before any swipe.
        addBottomDots(0)


    }

    fun setColor(colorcode: Int = R.color.black50p) {
        window!!.setBackgroundDrawableResource(colorcode)
    }


    override fun onClick(view: View?) {

        when (view!!.id) {
            R.id.cross -> dismiss()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        addBottomDots(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    /**
     * Rebuilds the whole dot row on every call. The colours are indexed by currentPage, starting
     * over past the colour arrays' last entry.
     */
    fun addBottomDots(currentPage: Int) {

        // getViews returns one placeholder TextView per attachment, and the loop below replaces
        // each slot, so only the list's size matters. With no attachments nothing is added and the
        // guard below skips the active dot.
        dots = getViews(album.album_attachments.size)

        dots.ensureCapacity(album.album_attachments.size)


        val colorsActive = context.resources.getIntArray(R.array.array_dot_active)


        val colorsInactive = context.resources.getIntArray(R.array.array_dot_inactive)


        val layoutDots = findViewById<LinearLayout>(R.id.layoutDots)
        layoutDots.removeAllViews()

        var i = 0
        val dotCount = dots.size

        while (i < dotCount) {
            dots[i] = TextView(context)
            dots[i].text = Html.fromHtml("&#8226;")
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dots_size))
            // Every dot gets the same inactive colour, picked by the page and not the dot index:
            // with page 4 and three inactive colours, all dots use entry 1.
            dots[i].setTextColor(colorsInactive[currentPage % colorsInactive.size])
            findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
            i++
        }

        if (dots.size > 0)
            // currentPage stays below the dot count because the pager's positions range over the
            // same attachment list.
            dots[currentPage].setTextColor(colorsActive[currentPage % colorsActive.size])
    }

    /**
     * Returns exactly size new TextViews, or an empty list when size is zero or negative. For size
     * 2, i=1 adds one and continues, and i=2 adds the second and returns.
     */
    fun getViews(size: Int): java.util.ArrayList<TextView> {
        val textList: java.util.ArrayList<TextView> = java.util.ArrayList()
        var i = 1
        if (i <= size)
            while (true) {
                textList.add(TextView(context))
                if (i == size) {
                    return textList
                }
                i++
            }
        else {
            return textList
        }
    }


    inner class Media_Pager(internal val context: Context, internal val list: List<Album_Attachment>) : PagerAdapter() {


        val layoutInflater: LayoutInflater

        init {

            layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }


        override fun getCount(): Int {

            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching so it is added once, below; the view itself is returned
            // as the page key, which isViewFromObject compares by identity.
            val view = layoutInflater.inflate(R.layout.pager_adapter, container, false)

            val viewPagerItem_image1 = view.findViewById<ImageView>(R.id.viewPagerItem_image1)

            Htps_loader.get().load(list.get(position).album_image).fit().into(viewPagerItem_image1);

            container.addView(view)
            return view
        }


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

            // The cast requires the pager_adapter layout's root to be a LinearLayout; any other
            // root type would throw here.
            container.removeView(`object` as LinearLayout)
        }
    }


}
