/*
 * Stand-in for the expandable-recyclerview library, which no registry here serves: a small
 * working replacement with only the members this app calls (see README).
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/** A titled group of items that a list shows expanded or collapsed. */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
