/*
 * Shows each album as a single image tile built from its first attachment. Tapping a tile opens a
 * CusDialog_Media_Viewer_User2 dialog for that album.
 */
package com.galbera.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Custom_Views.CusDialog_Media_Viewer_User2
import com.galbera.Models.AlbumDetail
import com.galbera.R

import java.util.ArrayList

class Media_User(
    internal val context: Context,
    internal val list: ArrayList<AlbumDetail>
) : RecyclerView.Adapter<Media_User.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.base_media_img, null)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        try {
            // An album with no attachments throws at index 0, and the stack trace is printed, so
            // no image is loaded. The transparent placeholder shows while loading, and fit()
            // scales the image to the view.
            Picasso.with(context).load(obj.album_attachments[0].album_image)
                .placeholder(R.color.transparent).fit().into(holder.album_art)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.itemView.setOnClickListener {
            CusDialog_Media_Viewer_User2(context, obj).show()
        }
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val album_art = itemView.findViewById<ImageView>(R.id.album_art)
    }
}
