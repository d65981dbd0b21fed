package com.galbera.Comprator;

import com.galbera.Models.Chat_List;

import java.util.Comparator;

public class CustomComprator_Availablity implements Comparator<Chat_List> {
    @Override
    public int compare(Chat_List chat_list, Chat_List t1) {
        // Descending by timestamp text, not number: "999" sorts before "1000".
        return (t1.getTimestamp()+"").compareTo(chat_list.getTimestamp()+"");
    }
}
