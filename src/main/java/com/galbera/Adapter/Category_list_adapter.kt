/*
 * Drives a single-choice category list in which each row shows a category name and a radio button,
 * and at most one row is checked. The checked row is kept two ways: as an index in positon and as
 * the selected item in tag. getView moves positon onto whichever row's id matches tag. A row click
 * updates both fields and redraws the list.
 */
package com.galbera.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView
import com.galbera.Models.Category_Vendor
import com.galbera.R

class Category_list_adapter(var catlist: List<Category_Vendor>, var context: Context, var tag: Any? = null) : BaseAdapter() {
    /**
     * The index of the checked row; -1 means no row is checked until a click or a matching tag
     * sets it.
     */
    var positon = -1
    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {

        if (tag != null) {
            // Ids are compared after trimming, so " 5" matches "5". This throws if either id is
            // null.
            if (catlist.get(i).id!!.trim().equals((tag as Category_Vendor).id!!.trim())) {
                positon = i
            }
        }
        val rowView: View?
        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.base_category, null);
            // configure view holder
            val holder = Holder()
            holder.tv_category = rowView!!.findViewById(R.id.tv_category) as TextView
            holder.radiobutton = rowView!!.findViewById(R.id.radiobutton) as RadioButton

            rowView.setTag(holder)
            holder.tv_category!!.text = catlist.get(i).name
            holder.radiobutton!!.isChecked = false
            // The checkbox is cleared before this test, so a recycled row that was checked for an
            // earlier item does not stay checked.
            if (positon == i) {
                holder.radiobutton!!.isChecked = true
            }
        } else {
            rowView = convertView
            // fill data
            val holder = rowView!!.getTag() as Holder
            holder.tv_category!!.text = catlist.get(i).name
            holder.radiobutton!!.isChecked = false
            if (positon == i) {
                holder.radiobutton!!.isChecked = true
            }
        }
        // The click sets tag as well as positon, so the id match in the next getView pass lands on
        // the same row.
        rowView!!.setOnClickListener {
            positon = i
            tag = catlist.get(i)
            notifyDataSetChanged()
        }
        return rowView
    }

    override fun getItem(position: Int): Any {
        return catlist.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return catlist.size
    }

    class Holder {
        var tv_category: TextView? = null
        var radiobutton: RadioButton? = null

    }
}
