/*
 * Fills a RecyclerView with Genre groups and their Artist rows, picking a child holder for each
 * row from that Artist's viewType. The library asks getChildViewType for a row's type, then
 * onCreateChildViewHolder builds the matching holder and onBindChildViewHolder fills it, so the
 * type checks in all three must agree. The type constants are read from a Globals instance.
 */
package com.mivelix.user.gbd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

/**
 * Lists groups of rows; each row is bound by the holder of its Artist's view type. With
 * expanded true, every group starts open.
 */
public class MultiTypeGenreAdapter extends MultiTypeExpandableRecyclerViewAdapter<GenreViewHolder, ChildViewHolder> {
    private final Globals types = new Globals();

    public MultiTypeGenreAdapter(List<Genre> groups, boolean expanded) {
        super(groups);
        // A new group starts collapsed and toggleGroup flips its state, so one call per group
        // opens every group.
        if (expanded) {
            for (Genre group : groups) {
                toggleGroup(group);
            }
        }
    }

    @Override
    public GenreViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GenreViewHolder(inflate(parent, R.layout.list_item_genre));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the three tested here, ARTIST included, falls through to the plain
        // holder; LOC rows reuse the plain layout with a holder of their own.
        if (viewType == types.FAVORITE_VIEW_TYPE) {
            return new ArtistFavoriteViewHolder(inflate(parent, R.layout.list_item_favorite_artist));
        }
        if (viewType == types.MAP_VIEW_TYPE) {
            return new ArtistMapViewHolder(inflate(parent, R.layout.list_item_map_artist));
        }
        if (viewType == types.LOC_VIEW_TYPE) {
            return new ArtistLocViewHolder(inflate(parent, R.layout.list_item_artist));
        }
        return new ArtistViewHolder(inflate(parent, R.layout.list_item_artist));
    }

    @Override
    public void onBindGroupViewHolder(GenreViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setGenreTitle((Genre) group);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Artist artist = ((Genre) group).getItems().get(childIndex);
        // The holder's class, not the view type, picks which setters run; only map rows also get
        // mapFile, which is null for an Artist built with the two-argument constructor.
        if (holder instanceof ArtistFavoriteViewHolder) {
            ((ArtistFavoriteViewHolder) holder).setArtistName(artist.name);
        } else if (holder instanceof ArtistMapViewHolder) {
            ((ArtistMapViewHolder) holder).setArtistName(artist.name);
            ((ArtistMapViewHolder) holder).setArtistMap(artist.mapFile);
        } else if (holder instanceof ArtistLocViewHolder) {
            ((ArtistLocViewHolder) holder).setArtistName(artist.name);
        } else {
            ((ArtistViewHolder) holder).setArtistName(artist.name);
        }
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return ((Genre) group).getItems().get(childIndex).viewType;
    }

    @Override
    public boolean isChild(int viewType) {
        // Only these four types count as child rows, so an Artist with any other viewType would
        // not be treated as a child.
        return viewType == types.FAVORITE_VIEW_TYPE || viewType == types.ARTIST_VIEW_TYPE
                || viewType == types.MAP_VIEW_TYPE || viewType == types.LOC_VIEW_TYPE;
    }

    private static View inflate(ViewGroup parent, int layout) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
