package com.mivelix.user.gbd;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A group of the expandable lists: an order, family, genus, country or area, with its rows.
 */
public class Genre extends ExpandableGroup<Artist> {
    /** Drawable shown beside the title, 0 for none. */
    final int iconResId;

    public Genre(String title, List<Artist> items, int iconResId) {
        super(title, items);
        this.iconResId = iconResId;
    }
}
