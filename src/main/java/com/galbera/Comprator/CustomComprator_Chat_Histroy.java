/*
 * Sorts key-value entries by their sortable value in descending order, compared as text.
 */
package com.galbera.Comprator;

import com.galbera.Models.Key_Value;

import java.util.Comparator;

public class CustomComprator_Chat_Histroy implements Comparator<Key_Value> {
    @Override
    public int compare(Key_Value k1, Key_Value k2) {
        return (k2.getSortable()+"").compareTo(k1.getSortable()+"");
    }
}
