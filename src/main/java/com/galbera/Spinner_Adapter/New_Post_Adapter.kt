/*
 * Shows a mixed list of Category_Vendor, String, Event_Type and Currency items in a spinner,
 * picking each row's text by the item's runtime type. getView builds the closed selection and
 * getDropDownView builds each open row, and both apply the same colour rule: position 0 is greyed
 * as a hint unless its trimmed text is "0 - 25". The closed view also reads the shared
 * Edit_Post_Activity.isEdit flag to hide its down arrow, and it can align its text to the end.
 */
package com.galbera.Spinner_Adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.galbera.Edit_Post_Activity
import com.galbera.Models.Category_Vendor
import com.galbera.Models.Currency
import com.galbera.Models.Event_Type
import com.galbera.R

/**
 * The same list is handed to ArrayAdapter and read directly here, and isAlignEnd affects only the
 * closed view.
 */
class New_Post_Adapter(context: Context, resource: Int, var list: List<Any>, internal val isAlignEnd: Boolean = false) : ArrayAdapter<Any>(context, resource,list){
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // convertView is ignored, so every call inflates a fresh row instead of recycling one.
        val view = LayoutInflater.from(context).inflate(R.layout.mypost_spn_drop_down, parent, false)
        val tv = view.findViewById<TextView>(R.id.tv_selection)
        // The down arrow stays visible only while Edit_Post_Activity.isEdit is true.
        if(Edit_Post_Activity.isEdit.not()) {
            val imgDw = view.findViewById<View>(R.id.imgDown) as AppCompatImageView
            imgDw.visibility = View.GONE
        }
        if(isAlignEnd){
            tv.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }

        // An item of none of these four types leaves the closed view's text as the layout defines
        // it.
        if(list.get(position) is Category_Vendor) {
            tv.text = (list[position] as Category_Vendor).text()
        }

        if(list.get(position) is String) {
            tv.text = list[position].toString()
        }
        if(list.get(position) is Event_Type) {
            tv.text = (list[position] as Event_Type).text()
        }
        if(list.get(position) is Currency) {
            tv.text = (list[position] as Currency).text()
        }
        // The first entry acts as a hint and is greyed out, except for the "0 - 25" option
        if (position == 0 && tv.getText().toString().trim() != "0 - 25") {
            tv.setTextColor(context.resources.getColor(R.color.light_gray))


        } else {
            // For example, a first entry reading "0 - 25" keeps the normal text_inactive colour
            // instead of the light_gray hint colour.
            tv.setTextColor(context.resources.getColor(R.color.text_inactive))
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = LayoutInflater.from(context).inflate(R.layout.mypost_spn_text, parent, false)
        // The toString text is a fallback that the type checks below overwrite, so unknown item
        // types still show something in the dropdown.
        view.findViewById<TextView>(R.id.tv_selection).text = list[position].toString()

        val tv:TextView = view.findViewById(R.id.tv_selection);

        if(list.get(position) is Category_Vendor) {
            tv.text = (list[position] as Category_Vendor).text()
        }

        if(list.get(position) is String) {
             tv.text = list[position].toString()
        }
        if(list.get(position) is Event_Type) {
            tv.text = (list[position] as Event_Type).text()
        }
        if(list.get(position) is Currency) {
            tv.text = (list[position] as Currency).text()
        }
        // This repeats getView's rule, so the hint row looks the same in the open list as in the
        // closed spinner.
        if (position == 0 && tv.getText().toString().trim() != "0 - 25") {
            tv.setTextColor(context.resources.getColor(R.color.light_gray))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.text_inactive))
        }

        return view
    }
}
