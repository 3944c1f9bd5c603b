/*
 * Binds one child row that shows a name plus a map image loaded from the app's internal files
 * directory. A tap opens BirdActivity or MiscActivity with the name as "args", the same way as the
 * favorites rows. setArtistName and setArtistMap are set separately, so a caller binding a row
 * should set both.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.io.File;

public class ArtistMapViewHolder extends ChildViewHolder {
    private ImageView mapArtistMap;
    private TextView mapArtistName;

    public ArtistMapViewHolder(View itemView) {
        super(itemView);
        this.mapArtistName = itemView.findViewById(R.id.list_item_map_artist_name);
        this.mapArtistMap = itemView.findViewById(R.id.list_item_map_artist_image);
    }

    public void setArtistName(String name) {
        this.mapArtistName.setTextColor(Globals.GlobalTextColor);
        this.mapArtistName.setText(name);
    }

    public void setArtistMap(String map) {
        // The map value is treated as a file name relative to the internal files directory:
        // "a.png" resolves to getFilesDir() + "/a.png".
        String mapPath = this.mapArtistMap.getContext().getFilesDir() + "/";
        String fullMapPath = mapPath + map;
        File file = new File(fullMapPath);
        // If the file is missing, the image is cleared, so a recycled row shows no earlier map.
        if (file.exists()) {
            this.mapArtistMap.setImageURI(Uri.fromFile(file));
        } else {
            this.mapArtistMap.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click does nothing.
        if (this.listener != null) {
            this.listener.onChildClick(getAdapterPosition());
            String clicked = this.mapArtistName.getText().toString();
            // an entry containing '(' carries a scientific name
            boolean sci = clicked.indexOf('(') > 0;
            Intent intent = new Intent(view.getContext(), sci ? BirdActivity.class : MiscActivity.class);
            intent.putExtra("args", clicked);
            view.getContext().startActivity(intent);
        }
    }
}
