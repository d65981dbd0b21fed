// Stands in for the view accessors that the Kotlin Android Extensions plugin generated
// (kotlinx.android.synthetic); that plugin does not exist for Kotlin 2 and is not served.
// Each property looks its view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_edit_post

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.galbera.R

val Activity.iv_back: View get() = findViewById<View>(R.id.iv_back)!!
val Activity.tv_dateselection: TextView get() = findViewById<TextView>(R.id.tv_dateselection)!!
val Activity.tv_timeselection: TextView get() = findViewById<TextView>(R.id.tv_timeselection)!!
val Activity.bn_submit: View get() = findViewById<View>(R.id.bn_submit)!!
val Activity.bn_update: View get() = findViewById<View>(R.id.bn_update)!!
val Activity.spn_guest: Spinner get() = findViewById<Spinner>(R.id.spn_guest)!!
val Activity.spn_from: Spinner get() = findViewById<Spinner>(R.id.spn_from)!!
val Activity.spn_to: Spinner get() = findViewById<Spinner>(R.id.spn_to)!!
val Activity.spn_currency: Spinner get() = findViewById<Spinner>(R.id.spn_currency)!!
val Activity.spn_cat: Spinner get() = findViewById<Spinner>(R.id.spn_cat)!!
val Activity.spn_type: Spinner get() = findViewById<Spinner>(R.id.spn_type)!!
val Activity.tv_address_selected: TextView get() = findViewById<TextView>(R.id.tv_address_selected)!!
val Activity.title_t: TextView get() = findViewById<TextView>(R.id.title_t)!!
val Activity.et_contactelection: EditText get() = findViewById<EditText>(R.id.et_contactelection)!!
val Activity.et_discription: EditText get() = findViewById<EditText>(R.id.et_discription)!!
val Activity.imgCalender: View get() = findViewById<View>(R.id.imgCalender)!!
val Activity.imgTime: View get() = findViewById<View>(R.id.imgTime)!!
val Activity.frm_address: View get() = findViewById<View>(R.id.frm_address)!!
val Activity.viewSpace: View get() = findViewById<View>(R.id.viewSpace)!!
