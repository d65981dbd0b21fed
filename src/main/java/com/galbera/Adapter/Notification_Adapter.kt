/*
 * Fills RecyclerView rows from a list of Notification_ records with the sender image via Picasso,
 * name, elapsed time, title and body. A body longer than 85 characters swaps the spacer for a
 * read-more link that opens an ImaginationDialog with the full text. A tap routes by
 * notification_type: reviews open ReviewList_Fragment, created posts start Event_Details_Direct
 * with the reference id, and "post_doing" sets a flag on the Notification_List fragment and goes
 * back. One adapter-wide canClik flag blocks further routing for three seconds after a tap.
 */
package com.galbera.Adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.ImaginationDialog
import com.galbera.Event_Details_Direct
import com.galbera.Home_Activity
import com.galbera.Models.Notification_
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.fragments.Notification_List
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment

class Notification_Adapter(internal val list: List<Notification_>, internal val context: Context, internal val fragment: Notification_List) : RecyclerView.Adapter<Notification_Adapter.Holder>() {

    /**
     * Shared by every row, so one tap locks all rows until the delayed handler sets it back to
     * true.
     */
    var canClik = true

    override fun onBindViewHolder(holder: Holder, position: Int) {

        val obj = list!![position]

        try {
            // Load errors are caught so a bad image still lets the rest of the row bind, with the
            // placeholder shown meanwhile.
            Picasso.with(context).load(obj.user_image).placeholder(R.drawable.default_profile_img).into(holder.iv_user)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.name.text = obj.fullName
        holder.time.text = obj.time_elapsed
        holder.type.text = obj.notification_message!!.title
        holder.review.text = obj.notification_message!!.body

        // Long messages show a "read more" link instead of the spacer
        if (obj.notification_message!!.body!!.length > 85) {
            holder.viewGap.visibility = View.GONE
            holder.tvReadMore.visibility = View.VISIBLE
        } else {
            // An 85-character body lands here because the check is strictly greater than 85, while
            // 86 characters shows the link.
            holder.viewGap.visibility = View.VISIBLE
            holder.tvReadMore.visibility = View.GONE
        }

        holder.tvReadMore.setOnClickListener {

                // The anonymous subclass makes the cancel action dismiss the dialog, and the name
                // and body are asserted non-null.
                object : ImaginationDialog(context, obj.fullName!!, obj.notification_message!!.body!!) {
                    override fun dialogCancelClick() {
                        dismiss()
                    }
                }.show()
        }

        Util.e("Notificaiton type", obj.notification_type)

        holder.itemView.setOnClickListener {

        // Types other than the three below match nothing, yet still clear canClik and lock taps
        // for three seconds.
        if (canClik) {
            when (obj.notification_type) {
                "user_review" -> {
                    Home_Activity.activity!!.addFragment(ReviewList_Fragment().setData(false),0)
               }

                "post_create" -> {
                    val intent = Intent(Home_Activity.activity, Event_Details_Direct::class.java)
                    intent.putExtra("post_data", obj.notification_message!!.reference_id)
                    context.startActivity(intent)
                }

                "post_doing" -> {
                    // The flag is set before the back press, so it is already true when this
                    // screen is left.
                    fragment.gotoEvent=true
                    Home_Activity.activity!!.onBackPressed()
                }
            }
            canClik=false
        }

        // Re-enable clicks after a short delay
        Handler().postDelayed ({

            canClik=true

        }, 3000)

    }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // A null parent means the layout params of the row root are not applied against the
        // RecyclerView.
        return Holder(LayoutInflater.from(context).inflate(R.layout.base_notification, null))
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    /**
     * Each row view is looked up once when the holder is created, and later binds reuse the stored
     * references.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iv_user: ImageView
        val name: TextView
        val time: TextView
        val type: TextView
        val review: TextView
        val viewGap: View
        val tvReadMore: TextView

        init {

            iv_user = itemView.findViewById(R.id.iv_user)
            name = itemView.findViewById(R.id.name)
            time = itemView.findViewById(R.id.time)
            type = itemView.findViewById(R.id.type)
            review = itemView.findViewById(R.id.review)
            viewGap = itemView.findViewById(R.id.view_gap)
            tvReadMore = itemView.findViewById(R.id.tv_read_more)


        }
    }

}
