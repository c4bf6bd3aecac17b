// Stand-in for Play Games' LeaderboardsClient (com.google.android.gms.games): keeps the best score per leaderboard.
package com.google.android.gms.games;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    /**
     * Here a higher score always counts as better; Play Games leaderboards may rank lower scores
     * first.
     */
    public void submitScore(String leaderboardId, long score) {
        Log.d("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    /** Test accessor: best score per leaderboard id (the live map: tests may clear it). */
    public static Map<String, Long> bestScores() {
        return bestScores;
    }
}
