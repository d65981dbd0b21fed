/*
 * Lists vendors as rows with name, address, star rating and photo. A row tap opens
 * VendorDetail_Fragment for that vendor, and the cv_chat view starts Chat_Activity with the vendor
 * id. Both listeners share one canClik flag per adapter, so an accepted tap on either the row or
 * the chat button blocks both for the next 3000 ms, until a delayed Handler post resets it. Photos
 * load through the loader returned by Htps_loader.get(), which is fetched once per adapter.
 */
package com.galbera.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbera.Chat_Activity
import com.galbera.Home_Activity
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util
import com.galbera.fragments.user_fragments.VendorDetail_Fragment

class Vendor_Search_Adapter(internal val context: Context, internal val list: java.util.ArrayList<UserList>) : RecyclerView.Adapter<Vendor_Search_Adapter.Holder>() {
    var canClik = true
    val piccaso = Htps_loader.get()
    class Holder(item: View) : RecyclerView.ViewHolder(item) {
        val image: ImageView = item.findViewById(R.id.image)
        val title: TextView = item.findViewById(R.id.title)
        val location: TextView = item.findViewById(R.id.location)
        val rating: RatingBar = item.findViewById(R.id.rating)
        val chat: View = item.findViewById(R.id.cv_chat)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val base = LayoutInflater.from(context).inflate(R.layout.base_vendors, null)
        return Holder(base)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        holder.title.text = obj.fullName
        // address must be non-null or the !! throws; a blank value such as "  " is shown as "NA".
        holder.location.text = if (obj.address!!.isBlank()) "NA" else obj.address
        Util.e("Image", obj.userImage)

        // rating must be non-null. A blank rating shows no stars, since toFloat would throw.
        holder.rating.rating = if (obj.rating!!.isBlank()) 0f else obj.rating!!.toFloat()
        // Any exception while choosing or loading the photo is ignored, and the remaining fields
        // are still bound.
        try {
            // Placeholder URLs and a null userImage get ic_user_image_sq instead of a network
            // load.
            if (obj.userImage?.contains("user_placeholder.png") == false) {
                // The == false check above only passes for a non-null URL, so the !! here never
                // throws.
                piccaso.load(obj.userImage!!).fit().into(holder.image)

            } else {
                holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_user_image_sq))
            }

        } catch (e: Exception) {


        }

        (holder.rating.progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(context.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP)

        (holder.rating.progressDrawable as LayerDrawable).getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)

        (holder.rating.progressDrawable as LayerDrawable).getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP) // for partial filled stars

        holder.itemView.setOnClickListener {
            if (canClik) {
                // Home_Activity.activity must be set when a row is tapped, or the !! throws.
                Home_Activity.activity!!.addFragment(VendorDetail_Fragment().setData(obj), 0)
                canClik = false

            }

            // re-enable clicks after 3 seconds
            Handler().postDelayed({
                canClik = true


            }, 3000)

        }

        holder.chat.setOnClickListener {
            if (canClik) {
                // The vendor id must be non-null; it becomes the chat_id extra.
                goToChat(obj.id!!)
                canClik = false
            }


            Handler().postDelayed({
                canClik = true


            }, 3000)

        }
    }

    /**
     * Builds an Intent for Chat_Activity with the vendor id as chat_id and userType set to vendor.
     * It then starts it from Home_Activity.activity, which serves as both context and launcher.
     */
    fun goToChat(vendor: String) {
        val intent = Intent(Home_Activity.activity, Chat_Activity::class.java)
        intent.putExtra("chat_id", vendor)
        intent.putExtra("userType", "vendor")
        Home_Activity.activity!!.startActivity(intent)


    }
}
