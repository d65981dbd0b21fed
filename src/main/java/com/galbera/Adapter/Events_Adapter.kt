/*
 * Shows event posts as list rows: the date split into day and year, the time, guest count, place,
 * poster and budget, plus the poster's picture. Tapping a row serializes that Post to JSON and
 * opens Event_details with show_only set to false.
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

 class Events_Adapter(val context: Context, list: List<Post>) : RecyclerView.Adapter<Events_Adapter.Holder>() {
    /**
     * The list passed to the constructor must really be an ArrayList. Otherwise this cast throws
     * ClassCastException when the adapter is created.
     */
    var list = list as ArrayList<Post>

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val post = list[position]
        holder.day.text = Util.convertDay(post.event_date)
        holder.tv_year.text = Util.convertYear(post.event_date)
        // Util.setTimeinFormat writes the formatted time into holder.time itself.
        Util.setTimeinFormat(post.event_time,holder.time)
        holder.guest_count.text =post.guest_number
        holder.location.text = post.address
        holder.user.text= post.fullName
         holder.tv_type.setText(post.event_name)
        holder.budget.text =
            if (post.budget_to.isBlank()) post.currency_symbol+post.budget_from else (post.currency_symbol + post.budget_from +"-" + post.currency_symbol + post.budget_to)
         holder.time_ago.text =  post.time_elapsed
        try {
            // A URL naming user_placeholder.png gets the bundled default drawable instead of a
            // network load. Other URLs show ic_default_profile while Picasso loads them.
            if (!post.user_image.contains("user_placeholder.png")){
                Picasso.with(context).load(post.user_image).fit().placeholder(R.drawable.ic_default_profile).into(holder.iv_user)
            }else{
                 holder.iv_user.setImageDrawable(context.resources.getDrawable(R.drawable.default_profile_img))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The Intent is built from Home_Activity.activity but started from the adapter's
                // context.
                val intent = Intent(Home_Activity.activity,Event_details::class.java)
                // The whole post is passed as a Gson JSON string, so the receiver has to parse it
                // back with the same field names.
                intent.putExtra("post_data",Gson().toJson(post))
                intent.putExtra("show_only",false)
                context.startActivity(intent)
            }
        })
      }

    override fun getItemCount(): Int {
        return  list.size
     }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = View.inflate(context, R.layout.base_list_event, null)
        return Holder(view)
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val guest_count = itemView.findViewById<TextView>(R.id.guest_count)
        val day = itemView.findViewById<TextView>(R.id.day)
        val time = itemView.findViewById<TextView>(R.id.time)
        val tv_year = itemView.findViewById<TextView>(R.id.tv_year)
        val budget = itemView.findViewById<TextView>(R.id.budget)
        val user = itemView.findViewById<TextView>(R.id.user)
        val location = itemView.findViewById<TextView>(R.id.location)
        val time_ago = itemView.findViewById<TextView>(R.id.time_ago)
        val iv_user = itemView.findViewById<ImageView>(R.id.iv_user)
        val tv_type = itemView.findViewById<TextView>(R.id.tv_type)
    }
}
