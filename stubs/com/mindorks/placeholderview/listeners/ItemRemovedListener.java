// Stands in for PlaceHolderView's ItemRemovedListener (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview.listeners;

public interface ItemRemovedListener {
    void onItemRemoved(int count);
}
