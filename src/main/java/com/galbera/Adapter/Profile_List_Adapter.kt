/*
 * Drives a profile menu list in which at most one row is highlighted, and routes row clicks to
 * navigation on Home_Activity.activity. Each label from the profile string array is paired by
 * index with an active and an inactive icon. getView binds rows and attaches a click handler that
 * calls updateview. updateview un-highlights the previous row, highlights the clicked one, stores
 * it in lastView and lastPosition, then calls clicked. clear removes the highlight without
 * navigating.
 */
package com.galbera.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.galbera.Chat_Activity
import com.galbera.Home_Activity
import com.galbera.Edit_Profile_Activity
import com.galbera.R
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.About_Us_Fragment
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Terms_and_condition

class Profile_List_Adapter(
        internal var context: Context) : BaseAdapter() {

    /**
     * The order of these labels sets the positions that both icon arrays and clicked depend on.
     */
    internal var list: List<String> = context.resources.getStringArray(R.array.profile).toList()
    /**
     * Indexed by row position, so entry n must be the icon for label n; iv_inactive follows the
     * same order.
     */
    internal var iv_active = intArrayOf(R.drawable.ic_user_a_drw, R.drawable.ic_chat_a_drw, R.drawable.ic_ring_a_drw, R.drawable.ic_info_a_drw, R.drawable.ic_terms_a_drw, R.drawable.logout_a_drw)
    internal var iv_inactive = intArrayOf(R.drawable.ic_user_drw, R.drawable.ic_chat_drw, R.drawable.ic_ring_drw, R.drawable.ic_info_drw, R.drawable.ic_terms_drw, R.drawable.logout_drw)
    /**
     * The row that updateview last highlighted; clear and the next updateview read its Holder to
     * undo that highlight.
     */
    var lastView: View? = null

    /**
     * Starts at a value no row index can equal, so no row is highlighted before the first click;
     * clear sets it to -1, which updateImage treats as no selection.
     */
    var lastPosition = -12

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(i: Int): Any {
        return list[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Every row is first reset to the inactive icon, text colour and a transparent background, then
     * re-highlighted only if it is lastPosition. A recycled view must not keep another row's
     * highlight.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {

        var itemView = view
        if (itemView == null) {
            val layoutInflater = LayoutInflater.from(context)

            itemView = layoutInflater.inflate(R.layout.base_profile_list, null)
            val holder = Holder()
            // Views are looked up once per inflated row and cached in the tag; the recycled
            // branch, updateview and clear read the tag back as a Holder.
            holder.iv_menu = itemView!!.findViewById(R.id.iv_menu)
            holder.tv_menu = itemView.findViewById(R.id.tv_menu)
            holder.tv_menu!!.text = list[i]
            itemView.tag = holder
            holder.iv_menu!!.setImageResource(iv_inactive[i])
            itemView.setBackgroundResource(R.color.transparent)

            if (lastPosition == i) {
                holder.iv_menu!!.setImageResource(iv_active[i])
                holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
                itemView.setBackgroundResource(R.drawable.bg_selected_drw)
            }

        } else {
            val holder = itemView.tag as Holder
            holder.tv_menu!!.text = list[i]
            holder.iv_menu!!.setImageResource(iv_inactive[i])
            holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            itemView.setBackgroundResource(R.color.transparent)

            if (lastPosition == i) {
                holder.iv_menu!!.setImageResource(iv_active[i])
                holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
                itemView.setBackgroundResource(R.drawable.bg_selected_drw)
            }
        }

        // Set again on every bind, so a recycled view's listener uses its current position rather
        // than the one it was inflated for.
        itemView.setOnClickListener { updateview(itemView, i) }

        return itemView
    }

    fun updateview(itemView: View, position: Int) {
        if (lastView != null) {
            lastView!!.setBackgroundResource(R.color.transparent)
            val holder = lastView!!.tag as Holder
            holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            updateImage(holder.iv_menu!!, lastPosition, false)
        }

        itemView.setBackgroundResource(R.drawable.bg_selected_drw)
        val holder = itemView.tag as Holder
        holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
        // An exception thrown while setting the active icon is swallowed, so lastView,
        // lastPosition and clicked still run.
        try {
            updateImage(holder.iv_menu!!, position, true)
        } catch (e:Exception){

        }
        lastView = itemView
        lastPosition = position
        clicked(position)
    }

    inner class Holder {
        var iv_menu: ImageView? = null
        var tv_menu: TextView? = null
    }

    /**
     * Picks the icon from iv_active or iv_inactive by position; position -1 leaves the current
     * image in place.
     */
    fun updateImage(iv: ImageView, position: Int, activ: Boolean) {
        if (position == -1) {
            // no item is selected
        } else
            iv.setImageResource(if (activ) iv_active[position] else iv_inactive[position])
    }

    /**
     * The drawer is closed for every index. Indexes 0 and 1 start activities. Indexes 2 to 4 hide
     * the floating action menu and navigation, then add a fragment. Index 5 logs out, and any
     * other index only closes the drawer.
     */
    fun clicked(i: Int) {
        Home_Activity.activity!!.closeDrawer()

        when (i) {
            0 -> Home_Activity.activity!!.startActivity(Intent(Home_Activity.activity, Edit_Profile_Activity::class.java))
            1 -> Home_Activity.activity!!.startActivity(Intent(Home_Activity.activity, Chat_Activity::class.java))
            2 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(Notification_List(), 0)
            }
            3 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(About_Us_Fragment(), 0)
            }
            4 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(Terms_and_condition(), 0)
            }
            5 -> Home_Activity.activity!!.logout()

        }
    }


    /**
     * Only the stored view is restyled and lastView is kept; a later clear or updateview then
     * passes -1 to updateImage and leaves that view's icon as it is.
     */
    fun clear() {
        if (lastView != null) {
            lastView!!.setBackgroundResource(R.color.transparent)
            val holder = lastView!!.tag as Holder
            holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            updateImage(holder.iv_menu!!, lastPosition, false)
            lastPosition = -1
        }
    }

}
