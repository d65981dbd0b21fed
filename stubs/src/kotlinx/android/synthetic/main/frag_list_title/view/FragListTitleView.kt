// Stands in for the view accessors that the Kotlin Android Extensions plugin generated
// (kotlinx.android.synthetic); that plugin does not exist for Kotlin 2 and is not served.
// Each property looks its view up by the id of the same name.
package kotlinx.android.synthetic.main.frag_list_title.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbera.R

val View.right_icon: View get() = findViewById<View>(R.id.right_icon)!!
val View.no_post: TextView get() = findViewById<TextView>(R.id.no_post)!!
val View.title: TextView get() = findViewById<TextView>(R.id.title)!!
val View.list_recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.list_recycler)!!
val View.iv_back: View get() = findViewById<View>(R.id.iv_back)!!
val View.swipe_refresh: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
