/*
 * Shows vendor categories as an image plus a name. A tap opens Search_Fragment for that category
 * inside Home_Activity, after hiding the FAB menu and the navigation. One canClik flag, shared by
 * every row, debounces taps: an accepted tap clears it, and a delayed Handler post sets it back
 * 3000 ms later, so taps in between are ignored.
 */
package com.galbera.Adapter

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.galbera.Home_Activity
import com.galbera.Models.Category_Vendor
import com.galbera.R
import com.galbera.fab.FloatingActionMenu
import com.galbera.fragments.user_fragments.Search_Fragment

class Vedors_Cat_Adapter(val context: Context, var list: List<Category_Vendor>) : RecyclerView.Adapter<Vedors_Cat_Adapter.Holder>() {
    class Holder(item: View) : RecyclerView.ViewHolder(item) {
        val tv_name: TextView = item.findViewById(R.id.tv_name)
        val category_image: ImageView = item.findViewById(R.id.category_image)

    }
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val obj = list[position]
        try {
            // If the image load request throws, the error is printed with printStackTrace and the
            // name is still set.
            Picasso.with(context).load(obj.cat_image).fit().into(holder.category_image)

        } catch (e: Exception) {
            e.printStackTrace()

        }
        holder.tv_name.text = obj.name

        holder.itemView.setOnClickListener {
            // Example: two quick taps on different rows open only the first category's
            // Search_Fragment.
            if (canClik) {
                Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.GONE
                Home_Activity.activity!!.hideNavigation()
                Home_Activity.activity!!.addFragment(Search_Fragment().setData(obj), 0)
                canClik = false

            }

            // re-enable clicks after 3 seconds
            Handler().postDelayed({
                canClik = true


            }, 3000)


        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    var canClik = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val base = View.inflate(context, R.layout.base_vendors_type, null)
        return Holder(base)
    }
}
