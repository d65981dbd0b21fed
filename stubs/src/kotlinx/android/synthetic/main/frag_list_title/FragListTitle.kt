// Stands in for the view accessors that the Kotlin Android Extensions plugin generated
// (kotlinx.android.synthetic); that plugin does not exist for Kotlin 2 and is not served.
// Each property looks its view up by the id of the same name.
// Fragment receivers look in the fragment's view; swipe_refresh is null once that view is gone
// (its callers use ?.).
package kotlinx.android.synthetic.main.frag_list_title

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbera.R

val Fragment.swipe_refresh: SwipeRefreshLayout? get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
val Fragment.list_recycler: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.list_recycler)!!
val Fragment.no_post: TextView get() = requireView().findViewById<TextView>(R.id.no_post)!!
