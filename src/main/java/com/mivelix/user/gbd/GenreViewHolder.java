/*
 * Binds a group row of the expandable lists: the adapter hands it a Genre, and it sets the title,
 * the text colour from Globals and the icon to the title's left.
 */
package com.mivelix.user.gbd;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Group row: a click on it expands or collapses the group.
 */
public class GenreViewHolder extends GroupViewHolder {
    private TextView genreName;

    public GenreViewHolder(View itemView) {
        super(itemView);
        genreName = itemView.findViewById(R.id.list_item_genre_name);
    }

    public void setGenreTitle(Genre genre) {
        genreName.setTextColor(Globals.GlobalTextColor);
        genreName.setText(genre.getTitle());
        // An iconResId of 0 leaves the left slot empty.
        genreName.setCompoundDrawablesWithIntrinsicBounds(genre.iconResId, 0, 0, 0);
    }
}
