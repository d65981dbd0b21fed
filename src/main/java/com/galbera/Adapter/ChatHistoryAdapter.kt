/*
 * Lists chat conversations in a RecyclerView. Each row's key in list picks a Chat_List out of
 * hash. A row whose id is blank gets a Firebase listener on the other party's profile, and every
 * profile update writes the image, category and name back into hash and rebinds the list. The
 * opposite user type's node is chosen once in init. removeListeners detaches every profile
 * listener, so it has to be called when the adapter is done.
 */
package com.galbera.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galbera.Chat_Activity
import com.galbera.Models.Chat_List
import com.galbera.Models.FireBaseUser
import com.galbera.Models.Key_Value
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util
import com.galbera.fragments.ChatHIstory_Fragment
import com.galbera.fragments.Chat_Fragment

class ChatHistoryAdapter(internal var list: ArrayList<Key_Value>,
                         internal var hash: HashMap<String, Chat_List>,
                         internal val context: Context,
                         internal val user: User,
                         internal var activity: Chat_Activity,
                         internal var fragement : ChatHIstory_Fragment? = null) : RecyclerView.Adapter<ChatHistoryAdapter.Holder>() {
    /**
     * This points at users/user for a vendor and at users/vendor for anyone else, so the profile
     * read is always the other side of the chat.
     */
    val databaseRef: DatabaseReference
    // The profile listeners by profile id; a later one for the same id replaces the earlier.
    val listeners = HashMap<String, ValueEventListener>()
    override fun onBindViewHolder(holder: Holder, position: Int) {

        val key = list[position].key
        // This throws if list holds a key that hash does not have.
        val chat_list = hash[key]!!
        // The category line is only hidden and never made visible again, which holds up because
        // the user type is fixed for the adapter's whole life.
        if (user.userType == "vendor") {
            holder.category.visibility = View.GONE
        }
        try {
            // A blank id marks a profile that has not been requested. Copying op_id into id means
            // later rebinds of this row do not start another listener.
            if (chat_list.id.isBlank()) {
                chat_list.id = chat_list.op_id
                getUserImage(chat_list.id, key.toString())
            }
            Htps_loader.get().load(chat_list.userImage).fit().into(holder.iv_user)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.name.text = if (chat_list.name.isBlank()) chat_list.op_name else chat_list.name
        holder.category.text = chat_list.category
        // A conversation with no text, such as one whose last message was a picture, shows "Image
        // ".
        holder.chat.text = if (chat_list.message.isNotBlank()) chat_list.message else "Image "
        holder.time.text = Util.getChatTime(chat_list.timestamp as Long?)

        holder.itemView.setOnClickListener {
            if (user.userType != "vendor") {
                // The order of the ids is swapped by role: a non-vendor passes its own id first
                // and the vendor's second, and a vendor passes the other party's id first.
                activity.addFragment(Chat_Fragment().setData(user.id, chat_list.op_id, "vendor",user), 0)
            } else {

                activity.addFragment(Chat_Fragment().setData(chat_list.op_id, user.id, "user",user), 0)
            }
        }
    }

    override fun getItemCount(): Int = list!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(context)!!.inflate(R.layout.base_chat_list, null)
        return Holder(view)
    }

    fun getUserImage(id: String, key: String) {

        // This listener stays attached until removeListeners, so later profile changes refresh the
        // row again.
        listeners.put(id, databaseRef.child(id).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    // A missing profile yields null here, and the NullPointerException is caught
                    // below, which leaves the row unchanged.
                    val fireBaseUser = dataSnapshot.getValue<FireBaseUser>(FireBaseUser::class.java)
                    Util.e("User ", fireBaseUser.toString())
                    val chat_list = hash[key]
                    chat_list!!.userImage = fireBaseUser!!.profilePic
                    chat_list!!.category = fireBaseUser!!.category
                    chat_list!!.name = fireBaseUser!!.name
                    hash!!.put(key, chat_list)
                    // This rebinds every row, not only the one whose profile changed.
                    notifyDataSetChanged()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }))?.let { databaseRef.child(id).removeEventListener(it) }
    }

    fun removeListeners() {
        listeners.forEach { (id, listener) -> databaseRef.child(id).removeEventListener(listener) }
        listeners.clear()
    }

    class Holder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iv_user: ImageView = itemView.findViewById(R.id.iv_user)
        val name: TextView=itemView.findViewById(R.id.name)
        val category: TextView=itemView.findViewById(R.id.category)
        val chat: TextView=itemView.findViewById(R.id.chat)
        val time: TextView=itemView.findViewById(R.id.time)
    }

    init {

        databaseRef = FirebaseDatabase.getInstance().reference.child("users").child(if (user.userType == "vendor") "user" else "vendor")
    }


}
