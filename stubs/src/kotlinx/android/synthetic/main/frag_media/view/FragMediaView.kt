// Stands in for the view accessors that the Kotlin Android Extensions plugin generated
// (kotlinx.android.synthetic); that plugin does not exist for Kotlin 2 and is not served.
// Each property looks its view up by the id of the same name.
package kotlinx.android.synthetic.main.frag_media.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbera.R

val View.swipe_refresh: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!
val View.media_count: TextView get() = findViewById<TextView>(R.id.media_count)!!
val View.list_recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.list_recycler)!!
