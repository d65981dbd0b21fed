/*
 * Drives the vendor profile drawer menu: each row's label comes from the `profile_vendor` string
 * array, and its icon is picked from two parallel drawable arrays (normal and highlighted) by the
 * same position. The adapter tracks one selected row through `lastPosition` and `lastView`. A tap
 * runs `updateview`, which un-highlights the old row, highlights the new one and records it, then
 * calls `clicked`. `clicked` closes the drawer and opens the matching screen through the static
 * `Home_Activity.activity`. `clear` drops the highlight, and `getView` redraws it only for the row
 * whose position equals `lastPosition`.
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

import androidx.drawerlayout.widget.DrawerLayout

import com.galbera.Chat_Activity
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.About_Us_Fragment
import com.galbera.fragments.Imaginations_Fragment
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Terms_and_condition
import com.galbera.fragments.Vendor_Fragments.MyEvents_Fragment
import com.galbera.fragments.Vendor_Fragments.Profile_Detail

import java.util.Arrays

class Profile_List_Adapter_vendor(internal var context: Context, internal var drawerLayout: DrawerLayout) : BaseAdapter() {
    internal var list: List<String>
    /**
     * Highlighted icon ids; entry i belongs to label i, so the string array must not have more
     * entries than these eight icons.
     */
    internal var iv_active: IntArray
    internal var iv_inactive: IntArray
    /**
     * A value of -1 means no row is selected; `updateImage` skips its lookup for -1, and `getView`
     * then highlights no row.
     */
    var lastPosition = -1
    /**
     * Keeps the highlighted row's view so the next tap can reset it directly, without rebinding
     * the list.
     */
    var lastView: View? = null


    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Both branches first reset the row to its normal look, because a recycled view may still
     * carry the highlight from another row. They then restore the highlight only when the row is
     * the selected one; for example, with `lastPosition` 3, only row 3 shows its active icon and
     * colour.
     */
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val itemView: View
        if (view == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.base_profile_list, null)
            val holder = Holder()
            holder.iv_menu = itemView.findViewById(R.id.iv_menu)
            holder.tv_menu = itemView.findViewById(R.id.tv_menu)
            holder.tv_menu!!.text = list[position]
            itemView.tag = holder
            holder.iv_menu!!.setImageResource(iv_inactive[position])
            holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            itemView.setBackgroundResource(R.color.transparent)
            if (lastPosition == position) {
                holder.iv_menu!!.setImageResource(iv_active[position])
                holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
                itemView.setBackgroundResource(R.drawable.bg_selected_drw)

            }
        } else {
            itemView = view
            val holder = itemView.tag as Holder
            holder.tv_menu!!.setText(list[position])
            holder.iv_menu!!.setImageResource(iv_inactive[position])
            holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            itemView.setBackgroundResource(R.color.transparent)
            if (lastPosition == position) {
                holder.iv_menu!!.setImageResource(iv_active[position])
                holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
                itemView.setBackgroundResource(R.drawable.bg_selected_drw)

            }
        }

        // The listener is set again on every bind, so a recycled view reports the position it
        // currently shows, not the one it was created for.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateview(itemView, position)


            }
        })
        return itemView

    }

    /**
     * The order matters: the previous row is reset using the old `lastPosition` before the new
     * position overwrites it.
     */
    fun updateview(itemView: View, position: Int) {
        if (lastView != null) {
            lastView!!.setBackgroundResource(R.color.transparent)
            val lastHolder = lastView!!.tag as Holder
            lastHolder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            updateImage(lastHolder.iv_menu!!, lastPosition, false)

        }
        itemView.setBackgroundResource(R.drawable.bg_selected_drw)
        val holder = itemView.tag as Holder
        holder.tv_menu!!.setTextColor(context.resources.getColor(R.color.active))
        // Any exception from the icon lookup is discarded, so the row keeps its highlight and the
        // navigation below still runs.
        try {
            updateImage(holder.iv_menu!!, position, true)
        } catch (e: Exception) {

        }

        // The selection is recorded before `clicked` runs, so a list rebuilt during navigation
        // still highlights this row.
        lastView = itemView
        lastPosition = position
        clicked(position)

    }


    /**
     * Picks the highlighted or normal icon for a position; for position -1 it leaves the icon
     * unchanged.
     */
    fun updateImage(iv: ImageView, position: Int, activ: Boolean) {
        if (position != -1) {
            iv.setImageResource(if (activ) iv_active[position] else iv_inactive[position])
        }

    }

    /**
     * Stored as the row view's tag, so `getView`, `updateview` and `clear` reach the icon and
     * label without repeating `findViewById`.
     */
    inner class Holder {
        var iv_menu: ImageView? = null
        var tv_menu: TextView? = null
    }

    /**
     * The drawer is closed first for every position. Positions 0 to 6 open a screen and 7 logs
     * out; any other value only closes the drawer.
     */
    fun clicked(i: Int) {
        Home_Activity.activity!!.closeDrawer()
        when (i) {
            0 -> {
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(Profile_Detail(), 0)

            }
            1 -> {
                // Chat opens as a separate activity, so unlike the fragment entries it does not
                // hide the navigation.
                val intent = Intent(Home_Activity.activity as Context, Chat_Activity::class.java)
                Home_Activity.activity!!.startActivity(intent)
            }
            2 -> {
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(Imaginations_Fragment(), 0)

            }
            3 -> {
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(MyEvents_Fragment(), 0)

            }
            // Entries 4 to 6 also hide the floating action menu before their fragment is added.
            4 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()

                Home_Activity.activity!!.addFragment(Notification_List(), 0)

            }
            5 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()

                Home_Activity.activity!!.addFragment(About_Us_Fragment(), 0)

            }
            6 -> {
                val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                menu.visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()

                Home_Activity.activity!!.addFragment(Terms_and_condition(), 0)

            }
            7 -> {

                Home_Activity.activity!!.logout()
            }
        }
    }

    /**
     * `lastView` is kept, but resetting `lastPosition` to -1 stops `getView` from re-highlighting
     * any row. It also makes a later reset through `updateImage` skip the icon.
     */
    fun clear() {
        if (lastView != null) {
            lastView!!.setBackgroundResource(R.color.transparent)
            val lastHolder = lastView!!.tag as Holder
            lastHolder.tv_menu!!.setTextColor(context.resources.getColor(R.color.inactive))
            updateImage(lastHolder.iv_menu!!, lastPosition, false)
            lastPosition = -1

        }
    }

    init {
        val stringArr = context.resources.getStringArray(R.array.profile_vendor)
        // `Arrays.asList` wraps the array in a fixed-size list; the adapter only reads from it.
        list = Arrays.asList(*stringArr)
        iv_active = intArrayOf(R.drawable.ic_user_a_drw, R.drawable.ic_chat_a_drw, R.drawable.ic_a_inspiration, R.drawable.ic_event_a_drw, R.drawable.ic_ring_a_drw, R.drawable.ic_info_a_drw, R.drawable.ic_terms_a_drw, R.drawable.logout_a_drw)
        iv_inactive = intArrayOf(R.drawable.ic_user_drw, R.drawable.ic_chat_drw, R.drawable.ic_inspiration, R.drawable.ic_event_drw, R.drawable.ic_ring_drw, R.drawable.ic_info_drw, R.drawable.ic_terms_drw, R.drawable.logout_drw)

    }
}
