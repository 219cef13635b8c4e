// Stands in for the swipe-menu list library (com.swipemenulistview): builds the menu of one row.
package com.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
