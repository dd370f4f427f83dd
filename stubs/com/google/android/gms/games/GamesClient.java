// Stand-in for the Play Games client. Its popups are the service's own, so the view is only taken.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}
