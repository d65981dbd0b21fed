/*
 * Sorts chat list entries by timestamp in descending order, comparing the values as text.
 */
package com.galbera.Comprator;

import com.galbera.Models.Chat_List;

import java.util.Comparator;

public class CustomComprator_Availablity implements Comparator<Chat_List> {
    @Override
    public int compare(Chat_List c1, Chat_List c2) {
        return (c2.getTimestamp()+"").compareTo(c1.getTimestamp()+"");
    }
}
