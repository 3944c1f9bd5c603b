/*
 * Binds one child row of a location list. A tap sends the row's text to BirdActivity under the
 * "LOC" key, not "args", so BirdActivity can tell a location lookup from a species lookup.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistLocViewHolder extends ChildViewHolder {
    private TextView childTextView;

    public ArtistLocViewHolder(View itemView) {
        super(itemView);
        this.childTextView = itemView.findViewById(R.id.list_item_artist_name);
    }

    public void setArtistName(String name) {
        this.childTextView.setTextColor(Globals.GlobalTextColor);
        this.childTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        // If no listener is attached, neither the callback nor the activity launch happens.
        if (this.listener != null) {
            this.listener.onChildClick(getAdapterPosition());
            String loc = this.childTextView.getText().toString();
            Intent intent = new Intent(v.getContext(), BirdActivity.class);
            intent.putExtra("LOC", loc);
            v.getContext().startActivity(intent);
        }
    }
}
