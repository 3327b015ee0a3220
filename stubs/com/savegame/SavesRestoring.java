/* Stand-in for the save-game restorer (com.savegame): only the members this project calls; see README. */
package com.savegame;

import android.content.Context;

/** There are no saves to restore: DoSmth does nothing. */
public final class SavesRestoring {

    private SavesRestoring() {
    }

    public static void DoSmth(Context context) {
    }
}
