/*
 * Binds one child row whose tap opens either an mp3 player or a detail screen, depending on the
 * row text. Text with an underscore past the first character is turned into an mp3 path for
 * Mp3Activity. Other text goes to BirdActivity or MiscActivity as "args", depending on a '('.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistViewHolder extends ChildViewHolder {
    private TextView childTextView;

    public ArtistViewHolder(View itemView) {
        super(itemView);
        this.childTextView = itemView.findViewById(R.id.list_item_artist_name);
    }

    public void setArtistName(String name) {
        this.childTextView.setTextColor(Globals.GlobalTextColor);
        this.childTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onChildClick(getAdapterPosition());
            String clicked = this.childTextView.getText().toString();
            // entries containing '_' refer to an mp3 recording
            boolean isSound = clicked.indexOf('_') > 0;
            Intent intent;
            if (isSound) {
                // Replacing " _" before the other spaces avoids a doubled underscore: "Blue Jay
                // _1" becomes "Blue Jay_1", then "Blue_Jay_1", and the URL is "/Blue_Jay_1.mp3",
                // with any apostrophes dropped.
                String file = "/" + clicked.replace(" _", "_").replace(" ", "_").replace("'", "") + ".mp3";
                intent = new Intent(v.getContext(), Mp3Activity.class);
                intent.putExtra("URL", file);
            } else {
                boolean sci = clicked.indexOf('(') > 0;
                intent = new Intent(v.getContext(), sci ? BirdActivity.class : MiscActivity.class);
                intent.putExtra("args", clicked);
            }
            v.getContext().startActivity(intent);
        }
    }
}
