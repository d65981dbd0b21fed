// Stands in for the view accessors that the Kotlin Android Extensions plugin generated
// (kotlinx.android.synthetic); that plugin does not exist for Kotlin 2 and is not served.
// Each property looks its view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.galbera.R

val Activity.bn_login: View get() = findViewById<View>(R.id.bn_login)!!
val Activity.bn_fb_login: View get() = findViewById<View>(R.id.bn_fb_login)!!
val Activity.lr_signup: View get() = findViewById<View>(R.id.lr_signup)!!
val Activity.tv_forget_pass: View get() = findViewById<View>(R.id.tv_forget_pass)!!
val Activity.iv_back: View get() = findViewById<View>(R.id.iv_back)!!
val Activity.et_email: EditText get() = findViewById<EditText>(R.id.et_email)!!
val Activity.et_pass: EditText get() = findViewById<EditText>(R.id.et_pass)!!
val Activity.checkBox: CheckBox get() = findViewById<CheckBox>(R.id.checkBox)!!
