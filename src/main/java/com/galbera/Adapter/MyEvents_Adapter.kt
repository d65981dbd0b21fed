/*
 * Binds Post events into cards showing event name, day, year, time, address, poster name,
 * elapsed-time text and poster picture. The date and time fields go through Util helpers. The
 * "moredetails" link serializes the whole Post to JSON with Gson and starts Event_details with
 * show_only set to true.
 */
package com.galbera.Adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.galbera.Event_details
import com.galbera.Home_Activity
import com.galbera.Models.Post
import com.galbera.R
import com.galbera.Utils.Util

import java.util.ArrayList

class MyEvents_Adapter(val context: Context, list: List<Post>) :
    RecyclerView.Adapter<MyEvents_Adapter.Holder>() {

    var list: ArrayList<Post>

    init {
        // The cast throws ClassCastException unless the caller passes an ArrayList. The adapter
        // keeps that same list object, so the caller's later changes show up once the adapter is
        // notified.
        this.list = list as ArrayList<Post>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // With a null root the row's layout_* attributes are ignored.
        val view = View.inflate(context, R.layout.base_my_events, null)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {


        val obj = list[position]
        holder.event.text = obj.event_name
        // Day and year are both derived from event_date through separate Util helpers.
        holder.day.text = Util.convertDay(obj.event_date)
        holder.tv_year.text = Util.convertYear(obj.event_date)
        // This helper writes the formatted time into the TextView itself rather than returning
        // text.
        Util.setTimeinFormat(obj.event_time, holder.time)
        holder.location.text = obj.address
        holder.user.text = obj.fullName
        holder.time_ago.text = obj.time_elapsed
        try {
            // A URL naming user_placeholder.png uses the local default image instead. Any other
            // URL loads with ic_default_profile shown until the download finishes. Exceptions are
            // printed and leave the view unchanged.
            if (!obj.user_image.contains("user_placeholder.png")) {
                Picasso.with(context).load(obj.user_image).fit()
                    .placeholder(R.drawable.ic_default_profile).into(holder.iv_user)
            } else {
                holder.iv_user.setImageDrawable(context.resources.getDrawable(R.drawable.default_profile_img))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.moredetails.setOnClickListener {
            val intent = Intent(Home_Activity.activity, Event_details::class.java)
            // The whole Post goes across as one JSON string under "post_data".
            intent.putExtra("post_data", Gson().toJson(obj))
            intent.putExtra("show_only", true)
            // The intent is built with Home_Activity.activity but started from the adapter's own
            // context.
            context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moredetails = itemView.findViewById<TextView>(R.id.moredetails)
        val day = itemView.findViewById<TextView>(R.id.day)
        val time = itemView.findViewById<TextView>(R.id.time)
        val tv_year = itemView.findViewById<TextView>(R.id.tv_year)
        val user = itemView.findViewById<TextView>(R.id.user)
        val location = itemView.findViewById<TextView>(R.id.location)
        val time_ago = itemView.findViewById<TextView>(R.id.time_ago)
        val iv_user = itemView.findViewById<ImageView>(R.id.iv_user)
        val event = itemView.findViewById<TextView>(R.id.event)
    }
}
