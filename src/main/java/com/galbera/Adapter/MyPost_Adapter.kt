/*
 * Binds Post records into rows showing the event date, time, guests, contact, address, budget and
 * category image. Tapping a row opens Edit_Post_Activity with the post serialized to JSON. Tapping
 * the interested count (or its label) opens an Inrested_Vendor_Fragment through the static
 * Home_Activity.activity, which must be set, so that activity has to be alive while rows are
 * clicked. A single adapter-wide canClik flag blocks repeated fragment opens for three seconds
 * after each click.
 */
package com.galbera.Adapter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.galbera.Edit_Post_Activity
import com.galbera.Home_Activity
import com.galbera.Models.Post
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.user_fragments.Inrested_Vendor_Fragment

class MyPost_Adapter(internal val context: Context, list: List<Post>) : RecyclerView.Adapter<MyPost_Adapter.Holder>() {
    var list: ArrayList<Post> = list as ArrayList<Post>
    /**
     * Shared by all rows, not kept per row. It turns false once a vendor fragment is added and is
     * set back to true by the delayed runnable in the click handler.
     */
    var canClik = true

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        holder.tv_date.text = Util.convertDate(obj.event_date)
        var time = Util.getTime(obj.event_time)
        Util.setTimeinFormat(time.hours, time.minutes, holder.tv_time)
        holder.tv_guest2.text = obj.guest_number

        holder.tv_phone.text = obj.contact_number
        holder.tv_location.text = obj.address
        holder.intrested.text = obj.interested_count
        holder.tv_title.text = obj.category_name
        holder.tv_event.text = obj.event_name
        // With symbol "$", budget_from "100" and a blank budget_to, this gives "$100". With
        // budget_to "200" it gives "$100-$200".
        holder.budget.text = if (obj.budget_to.isBlank()) {
            obj.currency_symbol + obj.budget_from
        } else {
            obj.currency_symbol + obj.budget_from + "-" + obj.currency_symbol + obj.budget_to
        }
        // A failed image load is only logged, so the rest of the row stays bound.
        try {
            Picasso.with(context)
                .load(obj.cat_image)
                .fit()
                .into(holder.eventImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(Home_Activity.activity, Edit_Post_Activity::class.java)
            // The receiving activity reads the post back from the "post_data" extra as Gson JSON.
            intent.putExtra("post_data", Gson().toJson(obj))
            context.startActivity(intent)
        }

        // The label has no logic of its own and runs the same handler as the count view.
        holder.tv_intrest.setOnClickListener { holder.intrested.callOnClick() }

        holder.intrested.setOnClickListener {
            if (canClik) {
                // A count of "0" (after trimming) only shows a toast. Any other count hides the
                // floating menu and the navigation before adding the fragment.
                if (!obj.interested_count.trim().equals("0")) {
                    val menu = Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab)
                    menu.visibility = View.GONE
                    Home_Activity.activity!!.hideNavigation()

                    Home_Activity.activity!!.addFragment(
                        Inrested_Vendor_Fragment().setData(obj.id), 0
                    )
                    canClik = false
                } else {
                    Toast.makeText(context, "No interested vendor now ", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "No interested vendor now ", Toast.LENGTH_LONG).show()
            }
            // Every click, including a rejected one, posts a reset 3000 ms later. Handler() binds
            // to the looper of the calling thread, which is the UI thread for click callbacks.
            val handler = Handler()
            val run = Runnable { canClik = true }
            handler.postDelayed(run, 3000)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_date: TextView = itemView.findViewById(R.id.day)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_phone: TextView = itemView.findViewById(R.id.tv_phone)
        val tv_location: TextView = itemView.findViewById(R.id.tv_location)
        val tv_guest2: TextView = itemView.findViewById(R.id.tv_guest2)
        val budget: TextView = itemView.findViewById(R.id.budget)

        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        val tv_event: TextView = itemView.findViewById(R.id.tv_event)
        val intrested: TextView = itemView.findViewById(R.id.intrested)
        val tv_intrest: TextView = itemView.findViewById(R.id.tv_intrest)
        val eventImage: ImageView = itemView.findViewById(R.id.eventImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        // Devices on API 21 or higher get base_list_mypost. Older ones get base_list_mypost_4.
        // Both layouts need every view id that Holder looks up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API level 21
            val adView = View.inflate(context, R.layout.base_list_mypost, null)
            return Holder(adView)
        } else {
            val adView =
                LayoutInflater.from(context).inflate(R.layout.base_list_mypost_4, null)
            return Holder(adView)
        }
    }

}
