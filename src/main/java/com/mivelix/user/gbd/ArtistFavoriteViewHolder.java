/*
 * Binds one child row of the expandable favorites list and turns a tap on it into a detail screen.
 * The row's displayed text is both what is shown and what is sent as "args". BirdActivity is used
 * for scientific-name entries and MiscActivity for all others.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistFavoriteViewHolder extends ChildViewHolder {
    private TextView favoriteArtistName;

    public ArtistFavoriteViewHolder(View itemView) {
        super(itemView);
        this.favoriteArtistName = itemView.findViewById(R.id.list_item_favorite_artist_name);
    }

    public void setArtistName(String name) {
        this.favoriteArtistName.setTextColor(Globals.GlobalTextColor);
        this.favoriteArtistName.setText(name);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap is ignored entirely and no screen opens.
        if (this.listener != null) {
            this.listener.onChildClick(getAdapterPosition());
            String clicked = this.favoriteArtistName.getText().toString();
            // an entry containing '(' carries a scientific name
            boolean sci = clicked.indexOf('(') > 0;
            Intent intent = new Intent(view.getContext(), sci ? BirdActivity.class : MiscActivity.class);
            intent.putExtra("args", clicked);
            view.getContext().startActivity(intent);
        }
    }
}
