/*
 * Shows a chat room's messages in a RecyclerView and keeps them in step with a Firebase database
 * reference. The constructor calls getmChats, which reads the reference once, clears the shown
 * list, then attaches a child listener whose callbacks add, replace or drop messages. Every
 * received message is kept by its snapshot key in chat_hash_map, while mChats holds only those
 * that checkDeletby lets through, in arrival order. Binding reads mChats and picks this user's or
 * the other side's bubble. The child listener stays attached until removeListener is called.
 */
package com.galbera.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.loopeer.shadow.ShadowView;
import com.squareup.picasso.Picasso;
import com.galbera.Chat_Activity;
import com.galbera.Custom_Views.CusDialog_zoom_view;
import com.galbera.Models.Message_New;
import com.galbera.R;
import com.galbera.Utils.Htps_loader;
import com.galbera.Utils.Util;
import com.galbera.fragments.Chat_Fragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FireBaseRCLVAdapter extends RecyclerView.Adapter<FireBaseRCLVAdapter.ViewHolder> {

    Picasso piccaso= Htps_loader.get();

    public static String TAG="Firebase RecylerAdapter";

    DatabaseReference databaseReference;
    /**
     * Every received message, hidden ones too, keyed by snapshot key; onChildChanged and
     * onChildRemoved use it to find the object held in mChats.
     */
    HashMap<String,Message_New> chat_hash_map;
    /**
     * Only the messages on screen, in arrival order; an index here is the adapter position.
     */
    ArrayList<Message_New> mChats;
    Context context;
    String myid;
    Dialog dialog;
    Chat_Fragment fragment;

    Chat_Activity activity;
    View pop_up_view;
    /**
     * Kept so removeListener can detach it; null until the single read has completed.
     */
    ChildEventListener childEventListener;

    public FireBaseRCLVAdapter(Chat_Activity chat_activity, DatabaseReference databaseReference, Context context, String myid, Chat_Fragment chat_fragment) {
        this.databaseReference = databaseReference;
        // Created before getmChats runs, so the callbacks registered there find the map ready.
        this.chat_hash_map = new HashMap<>();
        // getmChats returns an empty list at once, and the callbacks fill this same list later;
        // they also read fragment, set below.
        this.mChats = getmChats();
        this.activity=chat_activity;
        this.myid=myid;
        this.context=context;
        fragment=chat_fragment;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.base_chat_layout, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message_New message=mChats.get(position);

        // Messages whose op_id equals this user's id go in the myside bubble and all others in
        // otherside; both are in one layout, so the unused one is hidden.
        if(message.getOp_id().equals(myid))
        {

            // Visibility, width and image are reset on each bind because a recycled holder may
            // still show a previous message's state.
            holder.otherside.setVisibility(View.GONE);
            holder.myside.setVisibility(View.VISIBLE);

            holder.m_text.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.m_text.setVisibility(View.VISIBLE);
            holder.m_text.setText(message.getMessage());
            holder.m_img.setVisibility(View.GONE);
            // The timestamp is cast to Long, so a value stored in any other form throws
            // ClassCastException here.
            holder.m_time.setText(Util.getChatTime((Long) message.getTimestamp()));

            // An empty URL means a text-only message; otherwise the image is shown and the text
            // width is fixed at the 170sdp dimension.
            if(!message.getImageURL().isEmpty())
            {
                holder.m_img.setVisibility(View.VISIBLE);
                piccaso.load(message.getImageURL()).fit().into(holder.m_img);
                holder.m_text.getLayoutParams().width= (int) context.getResources().getDimension(R.dimen._170sdp);

            }
            else
            {
                holder.m_text.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Opens the zoom dialog for this message, passing true here and false for the other
            // side.
            holder.m_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CusDialog_zoom_view cusDialog_zoom_view=new CusDialog_zoom_view(context,message,true);
                    cusDialog_zoom_view.show();

                }
            });

        }
        else
        {

            holder.myside.setVisibility(View.GONE);
            holder.otherside.setVisibility(View.VISIBLE);
            holder.o_text.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.o_text.setVisibility(View.VISIBLE);
            holder.o_text.setText(message.getMessage());
            holder.o_img.setVisibility(View.GONE);
            holder.o_time.setText(Util.getChatTime((Long) message.getTimestamp()));

            if(!message.getImageURL().isEmpty())
            {
                holder.o_img.setVisibility(View.VISIBLE);
                holder.o_text.getLayoutParams().width= (int) context.getResources().getDimension(R.dimen._170sdp);
                piccaso.load(message.getImageURL()).fit().into(holder.o_img);
            }
            else
            {
                holder.o_text.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            holder.o_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CusDialog_zoom_view cusDialog_zoom_view=new CusDialog_zoom_view(context,message,false);
                    cusDialog_zoom_view.show();

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 while mChats is null.
        if (mChats!=null)
            return mChats.size();
        else
            return 0;
    }



    ArrayList<Message_New> getmChats(){

        // Returned empty and assigned to mChats, so the callbacks below fill this same list.
        ArrayList<Message_New> list = new ArrayList<>();


        // Read the chat once, then listen for each message added or changed
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try
                {
                    // Clears anything shown before the child listener replays the room, so
                    // messages are not listed twice.
                    mChats.clear();

                } catch(Exception e)
                {e.printStackTrace();}
                // Firebase calls onChildAdded once for each existing child and then for each new
                // one, so this also loads the history.
                childEventListener = databaseReference.addChildEventListener(new ChildEventListener() {
                    //Add New Message

                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                        try{
                        // A message that fails to parse, or has a null deleteby or timestamp,
                        // throws and is skipped by the empty catch.
                        Message_New new_message = dataSnapshot.getValue(Message_New.class);
                        addList(new_message,dataSnapshot.getKey());
                        notifyDataSetChanged();
                        // Scrolls after every added message, history included.
                        fragment.smoothScrool();
                        Util.e("Time stamp",new_message.getTimestamp().toString());
                        }catch (Exception e){}
                    }
                    //Edited message: its row shows the new one, or goes once it is deleted
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                        try{
                            Message_New new_message = dataSnapshot.getValue(Message_New.class);
                            String key=dataSnapshot.getKey();
                            // put returns the message stored before for this key, and its position
                            // in mChats is the row to update; the index is -1 if that message was
                            // hidden or the key is new, so such a message is stored but not shown.
                            int index=mChats.indexOf(chat_hash_map.put(dataSnapshot.getKey(),(new_message)));
                            if(index>=0)
                            {
                                // If it is still visible, the row is replaced in place; if it is
                                // now deleted for everyone or by this user, the row is removed.
                                if(checkDeletby(new_message.getDeleteby().trim()))
                                    mChats.set(index,new_message);
                                else
                                    mChats.remove(index);
                                notifyDataSetChanged();
                            }
                            Util.e("Time stamp",new_message.getTimestamp().toString());
                        }catch (Exception e){}

                    }

                    //Message deleted from the room
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // For an unknown key the map returns null, mChats.remove then returns
                        // false, and nothing is refreshed.
                        if(mChats.remove(chat_hash_map.remove(dataSnapshot.getKey())))
                            notifyDataSetChanged();
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                        //Not Used
                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }

                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return list;
    }

    void addList(Message_New mn, String key)
    {
        // Hidden messages are not listed but still enter the map, so they can later be looked up
        // by key.
        if(checkDeletby(mn.getDeleteby().trim()))
        {
            mChats.add(mn);
        }
        chat_hash_map.put(key,mn);
        notifyDataSetChanged();


    }

    public HashMap<String,Message_New> getChat_hash_map() {
        return chat_hash_map;
    }

    /**
     * Stops the messages' listener, once the chat screen is left.
     */
    public void removeListener() {
        // The one-shot listener detaches itself after firing, so only the child listener needs
        // removing.
        if (childEventListener != null)
            databaseReference.removeEventListener(childEventListener);
    }

public void clearlist()
{
    // Only the shown list is cleared; chat_hash_map keeps its entries, so later changes to those
    // messages find no row.
    mChats.clear();
    notifyDataSetChanged();
}

     /**
      * Not static, because it reads the adapter's context for the shadow sizes.
      */
     public  class ViewHolder extends  RecyclerView.ViewHolder
    {

        public ShadowView otherside,myside;
        public ImageView o_img,m_img;
        public TextView m_text,o_text,o_time,m_time;

        public ViewHolder(View view) {
            super(view);

            otherside=view.findViewById(R.id.otherside);
            myside=view.findViewById(R.id.myside);
            o_img=view.findViewById(R.id.o_img);
            m_img=view.findViewById(R.id.m_img);
            m_text=view.findViewById(R.id.m_text);
            o_text=view.findViewById(R.id.o_text);
            o_time=view.findViewById(R.id.o_time);
            m_time=view.findViewById(R.id.m_time);
            // Both bubbles get the same shadow, offset down by the 2sdp dimension and sideways by
            // the minus-2sdp dimension.
            myside.setShadowDy(context.getResources().getDimension(R.dimen._2sdp));
            myside.setShadowDx(context.getResources().getDimension(R.dimen._minus2sdp));
            otherside.setShadowDy(context.getResources().getDimension(R.dimen._2sdp));
            otherside.setShadowDx(context.getResources().getDimension(R.dimen._minus2sdp));

        }

    }


// A message is shown unless it was deleted for everyone ("1") or by this user
boolean checkDeletby(String deleteby)
{
    // Example: with myid "abc", both "" and "xyz" give true, while "1" and "abc" give false;
    // callers trim the value first.
    if(deleteby.isEmpty())
    {
        return true;
    }
    else if(deleteby.equals("1"))
    {
        return false;
    }
    else if (deleteby.equals(myid))
    {
        return false;
    }
    else
    {
        return true;
    }
}

    @Override
    public int getItemViewType(int position) {
        // One view type, because both bubbles live in the same layout and onBindViewHolder toggles
        // them.
        return 0;
    }



}
