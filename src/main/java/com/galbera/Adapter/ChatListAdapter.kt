/*
 * Shows one row per conversation and fills in the other party's picture, name and category from
 * their live profile in the Firebase database. When a row has a blank id, its id is set from op_id
 * and a value listener is attached to that profile. The listener keeps writing profile fields into
 * the list item and redraws the list until removeListeners detaches it. Tapping a row opens a
 * Chat_Fragment through the hosting Chat_Activity.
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
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util
import com.galbera.fragments.ChatList_Fragment
import com.galbera.fragments.Chat_Fragment

class ChatListAdapter(internal var list:ArrayList<Chat_List>, internal val context: Context, internal val user: User, internal var activity:Chat_Activity, internal var fragement:ChatList_Fragment?=null) :RecyclerView.Adapter<ChatListAdapter.Holder>(){
    val databaseRef:DatabaseReference
    // The profile listeners by profile id; a later one for the same id replaces the earlier.
    val listeners = HashMap<String, ValueEventListener>()
    init {
        val database = FirebaseDatabase.getInstance()
        // Profiles of the other side of the conversation
        databaseRef = database.reference.child("users").child(if (user.userType=="vendor") "user"  else "vendor")
     }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val chatList = list[position]
        if (user.userType == "vendor") {
             // Only viewers of type vendor lose the category line; nothing here makes it visible
             // again.
             holder.category.visibility = View.GONE
        }
        try {
            // No id yet: take it from the other party and load their profile
            if (chatList.id.isBlank()) {
                // Once the id is filled in it is no longer blank, so later binds of the same item
                // do not register a second listener.
                chatList.id = chatList.op_id
                getUserImage(chatList.id,position)
            }
             // userImage stays as it was until the listener first fires, then notifyDataSetChanged
             // rebinds the row with the fetched picture. A failure here is only printed, and the
             // rest of the row still binds.
             Htps_loader.get().load(chatList.userImage).fit().into(holder.iv_user)
        }catch (e:Exception){ e.printStackTrace() }
        // Falls back to op_name while the profile name is still blank.
        holder.name.text = if (chatList.name.isBlank()) chatList.op_name else chatList.name
        holder.category.text = chatList.category
        // A blank message shows the text "Image " in its place.
        holder.chat.text = if (chatList.message.isNotBlank()) chatList.message else "Image "
        holder.time.text = Util.getChatTime(chatList.timestamp as Long?)
         holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                 if (user.userType != "vendor") {
                    // Both branches pass the user-side id first and the vendor-side id second,
                    // with the opposite side's type third. Which id is the viewer's own depends on
                    // userType.
                    activity.addFragment(Chat_Fragment().setData(user.id, chatList.op_id,"vendor",user,fragement),0)
                } else {
                    activity.addFragment(Chat_Fragment().setData(chatList.op_id, user.id,"user",user,fragement),0)
                }
            }
        })
     }

    override fun getItemCount(): Int {
        return list.size
      }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            var view  = LayoutInflater.from(context).inflate(R.layout.base_chat_list,null)
            return Holder(view)
     }

    class Holder(itemView:View) :RecyclerView.ViewHolder(itemView){
        val iv_user = itemView.findViewById<ImageView>(R.id.iv_user)
        val name = itemView.findViewById<TextView>(R.id.name)
         val category = itemView.findViewById<TextView>(R.id.category)
        val chat = itemView.findViewById<TextView>(R.id.chat)
        val time = itemView.findViewById<TextView>(R.id.time)
     }

    /**
     * The listener stays registered until removeListeners, so onDataChange runs with the current
     * profile and again on every later change. Each run writes into the item at the position given
     * here and refreshes the whole list.
     */
    fun getUserImage(id:String,position:Int){

        // addValueEventListener returns the listener it was given. put returns any listener
        // already stored for this id, and the let detaches it from Firebase.
        listeners.put(id, databaseRef.child(id).addValueEventListener(object :ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    var fUser = snapshot.getValue(FireBaseUser::class.java)
                    Util.e("User ", ""+fUser)
                    val chatList = list.get(position)
                    // A missing profile makes fUser null, so !! throws and the catch below leaves
                    // the item unchanged.
                    chatList.userImage = fUser!!.profilePic
                    chatList.category = fUser.category
                    chatList.name = fUser.name
                     notifyDataSetChanged()
                  }catch (ex:NullPointerException){
                    ex.printStackTrace()
                }
            }
        }))?.let { databaseRef.child(id).removeEventListener(it) }
    }

    fun removeListeners() {
        // Detaches every listener still held in the map, then empties the map.
        listeners.forEach { (id, listener) -> databaseRef.child(id).removeEventListener(listener) }
        listeners.clear()
    }

 }
