/*
 * Binds a list of review records to RecyclerView rows, showing each record's text, author name,
 * date, star rating and avatar. Tapping a row opens a `ReviewPop_up_show` dialog for that record.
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

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.ReviewPop_up_show
import com.galbera.Models.Review_Detail
import com.galbera.R
import com.galbera.Utils.Util

class Review_Adapter(internal var list: ArrayList<Review_Detail>, internal val context: Context) : RecyclerView.Adapter<Review_Adapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The row layout is inflated without a parent, so layout parameters from the RecyclerView
        // are not applied while inflating.
        val view = LayoutInflater.from(context).inflate(R.layout.base_review, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {

        return list.size;
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position];
        holder.review.text = obj.review_description
        holder.name.text = obj.fullName
        // Only the text before the first space of `created_on` goes to `Util.convertDate`; for a
        // value of the form "X Y", only "X" is converted.
        holder.time.text = Util.convertDate(obj.created_on.split(" ")[0])
        // A blank rating shows zero stars. A non-blank value that is not a number makes `toFloat`
        // throw a `NumberFormatException`.
        holder.rating.rating = if (obj.rating.isBlank()) 0f else obj.rating.toFloat()
        // The progress drawable is a LayerDrawable whose layers are tinted separately: layer 0
        // (the background) grey, layer 1 (secondary progress) yellow, and layer 2 (progress)
        // `star_yellow`.
        val stars = holder.rating.progressDrawable as LayerDrawable
        stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(2).setColorFilter(context.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)

        try {
            // A placeholder avatar URL is replaced by the local default image instead of being
            // loaded over the network. Any exception is ignored, which leaves whatever image the
            // view held before.
            if (!obj.user_image.contains("user_placeholder.png")) {
                Picasso.with(context).load(obj.user_image)
                        .fit().into(holder.iv_user)

            } else {
                holder.iv_user.setImageDrawable(context.resources.getDrawable(R.drawable.default_profile_img))
            }
        } catch (e: Exception) {
        }


        // The listener captures this position's record, so the dialog shows the review that was
        // tapped.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ReviewPop_up_show(context, obj).show()
            }
        })

    }

    /**
     * Looks up the row's child views once, when the holder is created, so `onBindViewHolder` only
     * assigns values.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val review = itemView.findViewById<TextView>(R.id.tv_review)
        val time = itemView.findViewById<TextView>(R.id.time)
        val iv_user = itemView.findViewById<ImageView>(R.id.iv_user)
        val rating = itemView.findViewById<RatingBar>(R.id.rating_bar)
        val name = itemView.findViewById<TextView>(R.id.tv_name)

    }
}
