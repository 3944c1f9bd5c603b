package com.mivelix.user.gbd;

/**
 * One child row of a list: its text, the map file it may show, and its view type (see
 * DataBaseHelper's FAVORITE, ARTIST, MAP and LOC view types).
 */
public class Artist {
    final String name;
    final String mapFile;
    final int viewType;

    public Artist(String name, int viewType) {
        this(name, null, viewType);
    }

    public Artist(String name, String mapFile, int viewType) {
        this.name = name;
        this.mapFile = mapFile;
        this.viewType = viewType;
    }
}
