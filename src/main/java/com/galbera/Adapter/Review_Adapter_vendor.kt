/*
 * Binds each Review_Detail in list to a review row showing its text, reviewer name, elapsed time,
 * star rating and avatar. Taps on the row's cv_done card go to the owning ReviewList_Fragment.
 * Rows are bound by position, and the fragment's deleteAlert receives that position with the
 * review id, so any confirmation and removal from list happen there.
 */
package com.galbera.Adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Models.Review_Detail
import com.galbera.R
import com.galbera.fragments.Vendor_Fragments.ReviewList_Fragment

class Review_Adapter_vendor(internal var list: ArrayList<Review_Detail>, internal val context: Context, internal val fragment: ReviewList_Fragment) : RecyclerView.Adapter<Review_Adapter_vendor.Holder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holder looks up each row view once; delete is the card the user taps to remove a review.
     */
    class Holder(item: View) : RecyclerView.ViewHolder(item) {
        val review: TextView = item.findViewById(R.id.review)
        val delete: CardView = item.findViewById(R.id.cv_done)
        val time: TextView = item.findViewById(R.id.time)
        val iv_user: ImageView = item.findViewById(R.id.iv_user)
        val rating: RatingBar = item.findViewById(R.id.rating)
        val name: TextView = item.findViewById(R.id.name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The row is inflated with no parent, so the row root's layout_* attributes are not
        // resolved against the RecyclerView.
        val base = LayoutInflater.from(context).inflate(R.layout.base_review_delete, null, false)
        return Holder(base)

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        holder.review.text = obj.review_description
        holder.name.text = obj.fullName
        holder.time.text = obj.time_elapsed
        // A blank rating shows no stars, because toFloat throws on an empty string.
        holder.rating.rating = if (obj.rating.isBlank()) 0f else obj.rating.toFloat()

        (holder.rating.progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        (holder.rating.progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(context.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)
        (holder.rating.progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP) // for partial filled stars
        // Avatars whose URL contains user_placeholder.png get the bundled default_profile_img
        // instead of a network load. Any exception thrown here is ignored, so the rest of the row
        // stays bound.
        try {
            if (!obj.user_image.contains("user_placeholder.png")) {
                Picasso.with(context).load(obj.user_image).fit().into(holder.iv_user)
            } else {
                holder.iv_user.setImageDrawable(context.resources.getDrawable(R.drawable.default_profile_img))
            }
        } catch (e: Exception) {

        }



        // The position captured at bind time and the review id go to the fragment, which owns the
        // delete flow.
        holder.delete.setOnClickListener {
            fragment.deleteAlert(position, obj.id)

        }

    }
}
