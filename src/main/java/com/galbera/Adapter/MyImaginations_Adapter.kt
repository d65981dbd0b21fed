/*
 * Shows a list of Inspiration items, each row with a Picasso-loaded image, a title and a
 * description. The adapter only hands each item to Holder.bind, which fills the row and decides
 * from the description length whether to offer a read-more link that opens the full text in an
 * ImaginationDialog.
 */
package com.galbera.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.ImaginationDialog
import com.galbera.Models.Inspiration
import com.galbera.R
import com.galbera.Utils.SelectableRoundedImageView

class MyImaginations_Adapter(internal val context: Context, list: List<Inspiration>) : RecyclerView.Adapter<MyImaginations_Adapter.Holder>() {

    /**
     * The constructor argument is cast rather than copied, so the caller must pass an ArrayList or
     * construction throws ClassCastException.
     */
    var list: ArrayList<Inspiration> = list as ArrayList<Inspiration>


    override fun onBindViewHolder(holder: Holder, position: Int) {
        val inspiration = list[position]
        holder.bind(inspiration)
    }


    override fun getItemCount(): Int {
        return list.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(insp_data: Inspiration) {
            Picasso.with(itemView.context)
                .load(insp_data.BlogImage)
                .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.image_placeholder))
                .fit()
                .into(itemView.findViewById(R.id.iv_blog_image) as SelectableRoundedImageView)

            (itemView.findViewById(R.id.tv_blog_title) as TextView).text = insp_data.title
            (itemView.findViewById(R.id.tv_description) as TextView).text = insp_data.description

            // A description of 86 or more characters shows the read-more link and hides the gap
            // view; 85 or fewer does the reverse. Both branches set both views because recycled
            // rows keep the visibility from their last item.
            if (insp_data.description.length > 85) {

                itemView.findViewById<View>(R.id.viewGap).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvReadMore).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.viewGap).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvReadMore).visibility = View.GONE
            }

            // The listener is set again on every bind so that it uses the title and description of
            // the item now shown, not of an earlier one.
            itemView.findViewById<TextView>(R.id.tvReadMore).setOnClickListener {
                object : ImaginationDialog(itemView.context, insp_data.title, insp_data.description) {
                    override fun dialogCancelClick() {
                        dismiss()
                    }
                }.show()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_inspiration_list, null)
        return Holder(view)
    }

}
