/*
 * Orders Item objects by the time parsed from their getFromt() string, earliest first.
 */
package com.telridex;

import java.util.Comparator;
import java.util.Date;

class CustomComparator implements Comparator<Item> {
    @Override
    public int compare(Item o1, Item o2) 
    {
        return(Long.compare(Date.parse(o1.getFromt()), Date.parse(o2.getFromt())));
    }
}
