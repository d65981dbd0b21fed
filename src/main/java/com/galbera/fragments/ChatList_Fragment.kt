/*
 * Shows the signed-in user's chat history from Firebase Realtime Database as a one-column list.
 * onViewCreated reads the user from SessionManager, binds a ChatListAdapter to the shared `list`,
 * and calls getList. getList reads the node chat_history/<user id> once, appends each child as a
 * Chat_List, sorts the list with CustomComprator_Availablity and tells the adapter to redraw.
 * Swipe-to-refresh and reloadList both clear `list` first, because getList only appends.
 * onDestroyView asks the adapter to remove its listeners.
 */
package com.galbera.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galbera.Adapter.ChatListAdapter
import com.galbera.Chat_Activity
import com.galbera.Comprator.CustomComprator_Availablity
import com.galbera.Helper.SessionManager
import com.galbera.Models.Chat_List
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Util

import java.util.Collections

class ChatList_Fragment : Fragment() {
    lateinit var user: User
    lateinit var messageRecyclerView: RecyclerView
    lateinit var list: ArrayList<Chat_List>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_chat, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `user` must be set here, before getList runs, because getList builds its database path
        // from user.id.
        user = SessionManager(context).user
        messageRecyclerView = view.findViewById(R.id.messageRecyclerView)
        val chat_lnr = view.findViewById<LinearLayout>(R.id.chat_lnr)
        chat_lnr.visibility = View.GONE
        // A span count of 1 puts one chat per row, so the grid behaves like a vertical list.
        messageRecyclerView.layoutManager =
            GridLayoutManager(context, 1)
        list = ArrayList()
        // The adapter holds this same `list` instance, so items that getList appends show up once
        // it calls notifyDataSetChanged.
        messageRecyclerView.adapter = ChatListAdapter(list, context!!, user, activity as Chat_Activity,this)
        getList()
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setColorSchemeResources(
                R.color.one,
                R.color.two,
                R.color.three
            )
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    // The refresh spinner is hidden at once, not when the reload finishes.
                    view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    // getList only appends, so without clearing first each refresh would
                    // duplicate every entry.
                    list.clear()
                    getList()
                }
            )
    }

    override fun onDestroyView() {
        (messageRecyclerView.adapter as ChatListAdapter).removeListeners()
        super.onDestroyView()
    }

    /**
     * Returns the fragment itself so the call can be chained after construction.
     */
    fun setData(list: ArrayList<Chat_List>): ChatList_Fragment {
        this.list = list
        return this
    }

    /**
     * Clears before reloading for the same reason as the swipe handler: getList only appends.
     */
    fun reloadList() {
        list.clear()
        getList()
    }

    /**
     * addListenerForSingleValueEvent reads the node once, so later database changes do not update
     * the list until another refresh.
     */
    fun getList() {
        FirebaseDatabase.getInstance().reference.child("chat_history")
            .child(user.id).addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    Util.e("Cancelled", error.toString())
                }

                override fun onDataChange(snapshot: DataSnapshot) {


                    try {
                        // The no-chat label is shown first and hidden once any child is found, so
                        // it stays visible when the snapshot has zero children.
                        view!!.findViewById<TextView>(R.id.nochat).visibility = View.VISIBLE
                        for (ds in snapshot.children) {
                            if (ds != null) {

                                view!!.findViewById<TextView>(R.id.nochat).visibility = View.GONE
                                list.add(ds.getValue(Chat_List::class.java)!!)
                            } else {

                                view!!.findViewById<TextView>(R.id.nochat).visibility =
                                    View.VISIBLE
                            }
                        }
                        // Sorting runs once, after all children are appended; the adapter is
                        // notified only after that.
                        Collections.sort(list, CustomComprator_Availablity())
                        messageRecyclerView.adapter?.notifyDataSetChanged()
                        (activity as Chat_Activity).progressBar.visibility = View.GONE
                    } catch (e: Exception) {
                    }
                }
            })
    }
}
