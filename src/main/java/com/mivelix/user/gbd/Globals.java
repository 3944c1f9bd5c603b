/*
 * Holds shared constants and the HTML wrapper that the activities put around their WebView
 * content. htmlhead opens html, head, the styles, body and a bc2 div, choosing light or dark
 * colours from its flag, and htmltail closes the div, body and html. Every page is therefore
 * htmlhead(white) + content + htmltail. The DONATION names are the marker file names
 * DonationsActivity writes.
 */
package com.mivelix.user.gbd;

public class Globals {

    public static Integer GlobalTextColor=-1;

    public final int FAVORITE_VIEW_TYPE=3;
    public final int ARTIST_VIEW_TYPE=4;
    public final int MAP_VIEW_TYPE=5;
    public final int LOC_VIEW_TYPE=6;

    static final String htmltail = "</div></body></html>";
    static final String DONATION8 = "donation8";
    static final String DONATION20 = "donation20";
    static final String DONATION50 = "donation50";
    static final String SOUNDS_BOESMAN = "soundsBoesman";

    static final String fontsizediv = "";
    static final String lightcolors = "<body style='margin:3;padding:3;' text='#000000' bgcolor='#ffffff' link='#0000FF' alink='#0000FF' vlink='#0000FF' >";
    static final String darkcolors ="<body  style='margin:0;padding:0;' text='#ffffff' bgcolor='#000000' link='#add8e6' alink='#add8e6' vlink='#add8e6' >";
    /**
     * true gives .bc #ccccff on #000000 text, .bc2 #ffffff with #000000 text and the light body.
     * false gives #222200 with #ffffff, #000000 with #ffffff and the dark body. The Boolean is
     * unboxed, so it must not be null.
     */
    static String htmlhead(Boolean white)
    {
        String stylebc2d,stylebcd,divbc2;
        stylebcd="<style>.bc {  background: BG ; color: TC ; } </style>";
        stylebcd  = stylebcd.replace("BG", white ? "#ccccff" : "#222200");
        stylebcd  = stylebcd.replace("TC", white ? "#000000" : "#ffffff");
        if(white)
        {
            stylebc2d ="<style>.bc2 { background: XG ; color: TC ; } </style>";
            stylebc2d  = stylebc2d.replace("XG", "#ffffff");
            stylebc2d  = stylebc2d.replace("TC", "#000000");
        } else
        {
            stylebc2d ="<style>.bc2 { background: XG ; color: TC ; } </style>";
            stylebc2d  = stylebc2d.replace("XG", "#000000");
            stylebc2d  = stylebc2d.replace("TC", "#ffffff");
        }

        divbc2 = "<div class=bc2>";

        return   "<html><head><meta charset='utf-8'>" +

                stylebcd  + stylebc2d +

                "</head>" +

                (white ? lightcolors : darkcolors) + divbc2 +

                Globals.fontsizediv;

    }
}
