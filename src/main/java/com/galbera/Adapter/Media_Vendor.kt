/*
 * Binds albums into rows showing update date, title, description and a full-size image. Tapping a
 * row opens CusDialog_Media_Viewer, passing the hosting Media_List_Fragment, the album and the
 * row's position.
 */
package com.galbera.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.CusDialog_Media_Viewer
import com.galbera.Models.AlbumDetail
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.fragments.Vendor_Fragments.Media_List_Fragment

import java.util.ArrayList

class Media_Vendor(
    internal val context: Context,
    internal val list: ArrayList<AlbumDetail>, internal val fragment: Media_List_Fragment
) : RecyclerView.Adapter<Media_Vendor.Holder>() {


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.base_media, null)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        // Util.convertDate formats the raw updated_on value.
        holder.date.text = Util.convertDate(obj.updated_on)
        holder.description.text = obj.album_description
        holder.title.text = obj.album_title

        try {
            // Dropping "thumb/" from the path loads the full image, so ".../thumb/a.jpg" becomes
            // ".../a.jpg". Every occurrence is removed. An empty attachment list throws at index 0
            // and only the error is logged.
            val image = obj.album_attachments[0].album_image.replace("thumb/", "")
            Picasso.with(context).load(image).placeholder(R.color.transparent)
                .into(holder.image)
        } catch (e: Exception) {
            Util.e("Error", e.toString())

        }

        holder.itemView.setOnClickListener {
            // The position passed is the one captured at bind time.
            CusDialog_Media_Viewer(context,fragment, obj, position).show()
        }

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        val title = itemView.findViewById<TextView>(R.id.title)
        val date = itemView.findViewById<TextView>(R.id.date)
        val description = itemView.findViewById<TextView>(R.id.description)
    }
}
