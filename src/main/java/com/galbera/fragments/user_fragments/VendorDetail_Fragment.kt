/*
 * Shows one vendor's profile inside a collapsing app bar: name, category, address, price, avatar
 * and two rating bars, plus a two-tab pager holding a media page and a reviews page. The caller
 * must pass the vendor through setData before the view is created, because onViewCreated reads the
 * lateinit user to fill the views and to build the pager adapter. The fragment listens to its own
 * clicks, page changes and app-bar offsets. Scrolling reveals a compact toolbar, selecting the
 * reviews tab shows a review card, and the chat card opens a chat screen.
 */
package com.galbera.fragments.user_fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.galbera.Chat_Activity
import com.galbera.Home_Activity
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Htps_loader

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class VendorDetail_Fragment : Fragment(), View.OnClickListener, ViewPager.OnPageChangeListener , AppBarLayout.OnOffsetChangedListener{
    /**
     * Shows the compact toolbar once the bar has collapsed to the threshold or beyond. With
     * totalScrollRange 400, offset -380 gives 0.95 and shows it, while -200 gives 0.5 and hides
     * it. A range of 0 gives NaN at offset 0, which fails the comparison and hides the bar.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val maxScroll = appBarLayout.totalScrollRange
        val percentage =Math.abs(verticalOffset).toFloat() / maxScroll;

        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR)
        {
            val tool=requireView().findViewById<RelativeLayout>(R.id.tool)
            tool.visibility=View.VISIBLE
        }
        else
        {
            val tool=requireView().findViewById<RelativeLayout>(R.id.tool)
            tool.visibility=View.GONE
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.vendor_details_collapsable,null)
    }


    /**
     * Returns this so it can be chained onto the constructor. It must run before onViewCreated, or
     * reading user throws.
     */
    fun setData(user: UserList): VendorDetail_Fragment {
        this@VendorDetail_Fragment.user = user
        return this
    }
    /**
     * The rating bars' progress drawables must be LayerDrawables with three layers, or the casts
     * and getDrawable calls throw. Layers 0 and 1 are tinted gray and layer 2 is tinted
     * star_yellow, on both bars.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<AppCompatRatingBar>(R.id.rating).progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(
            Color.GRAY,
            PorterDuff.Mode.SRC_ATOP
        )
        (requireView().findViewById<AppCompatRatingBar>(R.id.rating).progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(
            this@VendorDetail_Fragment.context!!.resources.getColor(R.color.star_yellow),
            PorterDuff.Mode.SRC_ATOP
        )
        (requireView().findViewById<AppCompatRatingBar>(R.id.rating).progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(
            Color.GRAY,
            PorterDuff.Mode.SRC_ATOP
        )

        (requireView().findViewById<AppCompatRatingBar>(R.id.rating2).progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(
            Color.GRAY,
            PorterDuff.Mode.SRC_ATOP
        )
        (requireView().findViewById<AppCompatRatingBar>(R.id.rating2).progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(
            this@VendorDetail_Fragment.context!!.resources.getColor(R.color.star_yellow),
            PorterDuff.Mode.SRC_ATOP
        )
        (requireView().findViewById<AppCompatRatingBar>(R.id.rating2).progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(
            Color.GRAY,
            PorterDuff.Mode.SRC_ATOP
        )
        // Any failure here, including a null userImage, is swallowed, so the avatar keeps its
        // layout image. Placeholder URLs are not loaded at all.
        try {
            if (!user.userImage!!.contains("user_placeholder.png")) {
                Htps_loader.get().load(user.userImage).into(
                    (requireView().findViewById<CircleImageView>(
                        R.id.image_profile
                    ))
                )
            }
        } catch (e: Exception) {

        }


        // All four views share onClick, which tells them apart by id.
        for (view in arrayOf(
            (requireView().findViewById<ImageView>(R.id.iv_back)),
            (requireView().findViewById<AppCompatImageView>(R.id.review2)),
            (requireView().findViewById<CoordinatorLayout>(R.id.all)),
            (requireView().findViewById<CardView>(R.id.chat))
        )) {

            view.setOnClickListener(this)
        }
        // The adapter must exist before setupWithViewPager, because the tabs take their titles
        // from the adapter's getPageTitle.
        setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        (requireView().findViewById<TabLayout>(R.id.tablayout)).setupWithViewPager((requireView().findViewById<ViewPager>(R.id.viewPager)))
        (requireView().findViewById<TabLayout>(R.id.tablayout)).setSelectedTabIndicatorColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )
        (requireView().findViewById<TextView>(R.id.username)).text = user.fullName
        (requireView().findViewById<TextView>(R.id.username2)).text = user.fullName

        (requireView().findViewById<TextView>(R.id.tv_category)).text = user.category_name
        // rating must be non-null, and when it is not blank it must parse as a float, or this
        // throws. A blank value leaves both bars at their layout default.
        if (!user.rating!!.isBlank()) {
            requireView().findViewById<AppCompatRatingBar>(R.id.rating).rating =
                user.rating!!.toFloat()
            requireView().findViewById<AppCompatRatingBar>(R.id.rating2).rating =
                user.rating!!.toFloat()
        }

        // A blank address keeps the layout's text; a null one throws.
        if (!user.address!!.isBlank()) {
            (requireView().findViewById<TextView>(R.id.location)).text = user.address
        }

        // Writes the currency code, a space, then the price, so "USD" and "12" become "USD 12".
        if (!user.price!!.isBlank()) {
            (requireView().findViewById<TextView>(R.id.currency)).text =
                "${user.currency_code} " + (user.price)
        }


        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
        // ViewPager raises limits below 1 to its default of 1, so the neighbouring page is still
        // kept alive.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 0

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
// view is the same root that requireView returns at this point.
view.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(this)
    }

    override fun onClick(view: View?) {

        // Only chat, review2 and iv_back have branches here; a click on the coordinator does
        // nothing.
        if (view!!.id == R.id.chat) {
            goToChat(user.id!!)
        }
        if (view!!.id == R.id.review2) {
            // getItem returns the stored instance added in setViewPager, so this reaches the live
            // reviews page and triggers its review view's click.
            val reviewFragment = (adapter.getItem(1)) as Review_Fragment
            reviewFragment.review.callOnClick()

        }
        if (view.id== R.id.iv_back)
            activity!!.onBackPressed()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }


    /**
     * Page order sets the indices that onClick and onPageSelected rely on: index 0 is media and
     * index 1 is reviews. The reviews page is given both header rating bars.
     */
    fun setViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(childFragmentManager!!)
        adapter.addFragger(Media_Fragment().setData(user), "Media", " This is First")
        adapter.addFragger(
            Review_Fragment().setData(
                user,
                requireView().findViewById(R.id.rating),
                requireView().findViewById(R.id.rating2)
            ), "Reviews", " This is second"
        )
        viewPager.adapter = adapter
    }


    //  ViewPager.OnPageChangeListener -------
    override fun onPageSelected(position: Int) {
        // Index 1 is the reviews page.
        if (position == 1) {
            (requireView().findViewById<CardView>(R.id.review_card)).visibility = View.VISIBLE

        } else {
            (requireView().findViewById<CardView>(R.id.review_card)).visibility = View.GONE

        }
    }

    /**
     * Set in setViewPager. Until then, reading it throws.
     */
    lateinit var adapter: ViewPagerAdapter

    /**
     * Keeps fragments and titles in two parallel lists at the same index, so both must be changed
     * together. getItem hands back the stored instance rather than creating a new one.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }


        /**
         * Appends to the end of both lists, so pages appear in the order they are added.
         */
        fun addFragger(fragment: Fragment, title: String, menu: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
        /**
         * Replaces an existing page and its title in place. The position must already exist, or
         * set throws IndexOutOfBoundsException.
         */
        fun setTile(position: Int,fragment: Fragment,title: String){
            mFragmentList.set(position, fragment)
            mFragmentTitleList.set(position,title)
        }
    }

    lateinit var user: UserList

    /**
     * Counts tabs from the TabLayout's first child. Each tab gets a tab_layout view carrying its
     * text and is selected in turn, so the last tab ends up selected.
     */
    private fun changeTabsFont(tablayout: TabLayout) {
        val vg = tablayout.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val tab = tablayout.getTabAt(j)

            val v =
                LayoutInflater.from(this.context).inflate(R.layout.tab_layout, tablayout, false) as RelativeLayout
            val title = v.findViewById<TextView>(R.id.tab_title)

            title.text = tab!!.text
            tab.customView = v
            tab.select()

        }
    }

    /**
     * Each page is a freshly inflated pager_adapter view, and that view is also the page's key
     * object.
     */
    inner class Media_Pager(internal val list: List<Any?>, internal val context: Context) :
        PagerAdapter() {
        val layoutInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Casts to LinearLayout, so pager_adapter's root must be a LinearLayout.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as LinearLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflate the layout for a view pager container, tell the adapter which UI component.
            val view = layoutInflater.inflate(R.layout.pager_adapter, container, false)
            val imageView = view.findViewById<ImageView>(R.id.viewPagerItem_image1)
            // Finally tell the view pager that we've now got this view pager container
            // to show to the user when dragged to.
            container.addView(view)
            // Return the inflated container as the key object for this page.
            return view
        }

        /**
         * Matches by identity because instantiateItem returns the page view itself as its key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Uses the static Home_Activity.activity as both context and launcher, so it must be non-null.
     * The vendor id goes in as "chat_id", with userType fixed to "vendor".
     */
    fun goToChat(vendor: String) {

        var intent = Intent(Home_Activity.activity, Chat_Activity::class.java)
        intent.putExtra("chat_id", vendor)
        intent.putExtra("userType", "vendor")
        Home_Activity.activity!!.startActivity(intent)


    }

    companion object {
        /**
         * A collapsed fraction from 0 to 1 at or above which onOffsetChanged shows the compact
         * toolbar.
         */
        private var PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR=0.9f
        private val PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f
        private val ALPHA_ANIMATIONS_DURATION = 200
    }
}
