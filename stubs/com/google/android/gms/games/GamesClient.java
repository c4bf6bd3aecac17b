// Stand-in for Play Games' GamesClient (com.google.android.gms.games): where its popups would show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private static View viewForPopups;

    GamesClient() {
    }

    /**
     * Only stores the view; nothing pops up here.
     */
    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    /** Test accessor: the view last set for popups. */
    public static View getViewForPopups() {
        return viewForPopups;
    }
}
