/*
 * Decides entitlements by checking for marker files in the app's files directory: donation8,
 * donation20 or donation50 with ".txt" means premium, and soundsBoesman.txt means the sound
 * entitlement.
 */
package com.mivelix.user.gbd;

import android.content.Context;

import java.io.File;

public class Premium {
    Boolean loadData(Context cx, String filename) {
        File df = new File(cx.getFilesDir(), filename + ".txt");
        return df.exists();
    }

    Boolean isPremium(Context cx) {
        return loadData(cx, "donation8") || loadData(cx, "donation20") || loadData(cx, "donation50");
    }

    Boolean hasSounds(Context cx) {
        return loadData(cx, "soundsBoesman");
    }

}
