/*
 * Lists the current user's chats from the Firebase Realtime Database node chat_history/<user id>,
 * keeping them in a shared list and hash that the adapter reads directly. onViewCreated builds
 * both collections and the adapter, then calls getList. getList reads the node once, stores each
 * chat in hash and, by default, attaches a per-chat value listener through addChildEventList. Both
 * paths rebuild list the same way: sort every hash entry with CustomComprator_Chat_Histroy, then
 * move rows whose op_id equals Constants.ADMIN_CHAT_ID ahead of the rest. Swipe-to-refresh and
 * reloadList repeat the one-time read, and onDestroyView detaches every stored listener.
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
import com.galbera.Adapter.ChatHistoryAdapter
import com.galbera.Chat_Activity
import com.galbera.Comprator.CustomComprator_Chat_Histroy
import com.galbera.Helper.SessionManager
import com.galbera.Models.Chat_List
import com.galbera.Models.Key_Value
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Constants
import com.galbera.Utils.Util

import java.util.Collections

class ChatHIstory_Fragment: Fragment()
{
    /**
     * Rows the adapter draws, each a chat key plus its timestamp as a string. It is cleared and
     * refilled in place, so the adapter's reference to this object stays valid.
     */
    lateinit var list  :ArrayList<Key_Value>
    /**
     * Scratch copy of the sorted rows, read while list is refilled in admin-first order.
     */
    lateinit var tempList  :ArrayList<Key_Value>
    /**
     * Chat data by chat key. Entries are added or replaced but never removed here, so a chat seen
     * once keeps its row across reloads.
     */
    lateinit var hash  :HashMap<String,Chat_List>
    lateinit var messageRecyclerView : RecyclerView
    lateinit var user : User
    // The per-chat listeners by chat key, so each chat has one and they stop with the view.
    val listeners = HashMap<String, ValueEventListener>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_chat,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = SessionManager(context).getUser()
        messageRecyclerView = view.findViewById(R.id.messageRecyclerView)
        requireView().findViewById<LinearLayout>(R.id.chat_lnr).setVisibility(View.GONE)
        messageRecyclerView.setLayoutManager(GridLayoutManager(context, 1))

        list = java.util.ArrayList()
        tempList = java.util.ArrayList()
        hash = java.util.HashMap()
        // The adapter gets these same list and hash objects, so later in-place edits show up after
        // notifyDataSetChanged.
        messageRecyclerView.setAdapter(ChatHistoryAdapter(list, hash, requireContext(), user, activity as Chat_Activity,this))
        getList()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh). setColorSchemeResources(
            R.color.one,
            R.color.two,
            R.color.three
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The spinner is stopped at once rather than when the read finishes.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setRefreshing(false)
            list.clear()
            // Chats that already have a per-chat listener keep it; new ones get one.
            getList()
        }

    }

    override fun onDestroyView() {
        val databaseReference = FirebaseDatabase.getInstance().getReference().child("chat_history").child(user.id)
        // Each listener is removed at the same chat_history/<user id>/<chat id> path it was added
        // on, using the stored object.
        listeners.forEach { (id, listener) -> databaseReference.child(id).removeEventListener(listener) }
        listeners.clear()
        (messageRecyclerView.adapter as ChatHistoryAdapter).removeListeners()
        super.onDestroyView()
    }

    fun setData(list : ArrayList<Key_Value>):ChatHIstory_Fragment{
        this.list  = list
        // list and tempList become one object here; onViewCreated later replaces both with fresh
        // lists.
        tempList = list
        return this
    }

    fun reloadList() {

        list.clear()
        getList()
    }
    fun getList(isChildListener:Boolean = true) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.getReference().child("chat_history")
        databaseReference.child(user.id)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Util.e("Cancelled", databaseError.toString())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    try {
                        // The empty-state text is shown first and hidden as soon as any child
                        // exists, so an empty node leaves it visible.
                        requireView().findViewById<TextView>(R.id.nochat).visibility =
                            View.VISIBLE
                        for (data in dataSnapshot.children) {
                            if (data != null) {
                                requireView().findViewById<TextView>(R.id.nochat).visibility =
                                    View.GONE
                                hash[data.key.toString()] = data.getValue(Chat_List::class.java)!!


                                if (isChildListener) {
                                    // addChildEventList skips keys already in listeners, so
                                    // repeated reloads add no second listener for the same chat.
                                    addChildEventList(data.key.toString())
                                }

                            } else {
                                requireView().findViewById<TextView>(R.id.nochat).visibility =
                                    View.VISIBLE
                            }

                        }
                        list.clear()
                        for (entry: MutableMap.MutableEntry<String, Chat_List> in hash.entries) {
                            println(entry.key + " : " + entry.value)
                            list.add(
                                Key_Value(
                                    entry.key,
                                    entry.value!!.timestamp.toString()
                                )
                            );
                        }

                        // list now holds every hash entry once, in the comparator's order.
                        Collections.sort(list, CustomComprator_Chat_Histroy())

                        tempList.clear()
                        tempList.addAll(list)
                        list.clear()
                        // Chats with op_id "1" are moved to the top of the sorted list
                        for (row: Key_Value in tempList) {

                            val chatList = hash[row.key]!!

                            if(chatList.op_id!! == Constants.ADMIN_CHAT_ID){
                                // Each admin row is inserted at index 0, so several admin rows end
                                // up in reverse of their sorted order. Example: sorted [A,
                                // B(admin), C, D(admin)] becomes [D, B, A, C].
                                list.add(0, Key_Value(row.key!!, chatList.timestamp.toString()))
                            }   else {
                                list.add(Key_Value(row.key!!, chatList.timestamp.toString()))
                            }

                        }
                        messageRecyclerView.adapter?.notifyDataSetChanged()

                        (requireActivity() as Chat_Activity). progressBar.setVisibility(View.GONE)
                    } catch (e: Exception) {

                    }


                }

            })
    }

    fun addChildEventList(id: String) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.getReference().child("chat_history")
        // This listener stays registered until the view goes. It fires once with the current value
        // and again on every change to this chat.
        if (listeners.containsKey(id)) return
        // addValueEventListener returns the listener it was given, so the map holds the exact
        // object onDestroyView needs for removal.
        listeners[id] = databaseReference.child(user.id).child(id).addValueEventListener(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                try {
                    // A null value, as when the chat node is gone, skips the update; the earlier
                    // hash entry stays and the list is still rebuilt from hash.
                    if (dataSnapshot.getValue() != null) {
                        hash[dataSnapshot.key.toString()] = dataSnapshot.getValue(Chat_List::class.java)!!
                    }
                    list.clear()
                    for (entry: MutableMap.MutableEntry<String, Chat_List> in hash.entries) {
                        println(entry.key + " : " + entry.value)
                        list.add(
                            Key_Value(
                                entry.key,
                                entry.value!!.timestamp.toString()
                            )
                        );
                    }

                    // Same ordering as in getList: comparator order, then admin rows moved to the
                    // front.
                    Collections.sort(list, CustomComprator_Chat_Histroy())

                    tempList.clear()
                    tempList.addAll(list)
                    list.clear()
                    for (row: Key_Value in tempList) {

                        val chatList = hash[row.key]!!

                        if(chatList.op_id!! == Constants.ADMIN_CHAT_ID){
                            list.add(0, Key_Value(row.key!!, chatList.timestamp.toString()))
                        }   else {
                            list.add(Key_Value(row.key!!, chatList.timestamp.toString()))
                        }

                    }
                    // Unlike getList, this path leaves the progress bar untouched.
                    messageRecyclerView.adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })




    }

}
