package com.telridex;

import java.util.Comparator;

class CustomComparator implements Comparator<Item> {
    @Override
    public int compare(Item o1, Item o2) 
    {
        return(o1.getFromt().compareTo(o2.getFromt()));
    }
}
