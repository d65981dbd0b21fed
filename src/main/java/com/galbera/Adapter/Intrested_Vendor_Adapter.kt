/*
 * Binds a list of UserList vendors into rows that show name, address, star rating and picture.
 * Each bind pulls one item by position and attaches two click handlers. Tapping the row pushes a
 * VendorDetail_Fragment onto Home_Activity.activity, and tapping the chat view starts
 * Chat_Activity through goToChat. Both handlers share the one canClik flag across every row, so
 * any tap blocks all rows and both targets until a reset posted 3 seconds later runs.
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

import com.squareup.picasso.Picasso
import com.galbera.Chat_Activity
import com.galbera.Home_Activity
import com.galbera.Models.UserList
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.fragments.user_fragments.VendorDetail_Fragment

import java.util.ArrayList

class Intrested_Vendor_Adapter(internal val context: Context, internal val list: ArrayList<UserList>) :
    RecyclerView.Adapter<Intrested_Vendor_Adapter.Holder>() {

    // Cleared on a tap and set again 3 seconds later, so repeated taps are ignored
    var canClik = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // With a null parent the root's layout_* attributes are ignored, so the row takes
        // RecyclerView's default layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.base_vendors, null)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        holder.title.text = obj.fullName
        // A null address throws here; a blank one such as "  " shows "NA".
        holder.location.text = if (obj.address!!.isBlank()) "NA" else obj.address
        Util.e("Image", obj.userImage)
        // A non-blank rating must parse as a float, or toFloat throws. A blank rating shows no
        // stars.
        holder.rating.rating = if (obj.rating!!.isBlank()) 0f else obj.rating!!.toFloat()
        try {
            // The !! throws on a null URL inside the try, and the catch swallows it, so the
            // ImageView keeps whatever it held before.
            if (!obj.userImage!!.contains("user_placeholder.png")) {
                Picasso.with(context).load(obj.userImage).fit().into(holder.image)
            } else {
                holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_user_image_sq))
            }
        } catch (e: Exception) {
        }

        // The cast fails unless the RatingBar uses a LayerDrawable; layers 0, 1 and 2 are tinted
        // as the empty, secondary and filled stars.
        val stars = holder.rating.progressDrawable as LayerDrawable
        stars.getDrawable(2).setColorFilter(
            context.resources.getColor(R.color.star_yellow), PorterDuff.Mode.SRC_ATOP
        )
        stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP)

        holder.itemView.setOnClickListener {
            if (canClik) {
                Home_Activity.activity!!.addFragment(VendorDetail_Fragment().setData(obj), 0)
                canClik = false
            }
            // A reset is posted on every tap, even an ignored one: taps at 0 s and 2 s queue
            // resets at 3 s and 5 s, and the first re-enables taps.
            Handler().postDelayed({
                canClik = true
            }, 3000)
        }
        holder.chat.setOnClickListener {
            if (canClik) {
                goToChat(obj.id!!)
                canClik = false
            }
            Handler().postDelayed({
                canClik = true
            }, 3000)
        }
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        val title = itemView.findViewById<TextView>(R.id.title)
        val location = itemView.findViewById<TextView>(R.id.location)
        val rating = itemView.findViewById<RatingBar>(R.id.rating)
        val chat = itemView.findViewById<View>(R.id.cv_chat)
    }


    /**
     * The vendor id goes in as "chat_id" with userType "vendor"; Home_Activity.activity must be
     * non-null when this runs.
     */
    fun goToChat(vendor: String) {
        val intent = Intent(Home_Activity.activity, Chat_Activity::class.java)
        intent.putExtra("chat_id", vendor)
        intent.putExtra("userType", "vendor")
        Home_Activity.activity!!.startActivity(intent)
    }
}
