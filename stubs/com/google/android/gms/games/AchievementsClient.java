// Stand-in for Play Games' AchievementsClient (com.google.android.gms.games): keeps unlocked achievements and
// the steps each incremental achievement has.
package com.google.android.gms.games;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        Log.d("AchievementsClient", "unlock " + id);
        unlocked.add(id);
    }

    /**
     * This stub only adds steps; in Play Games, reaching an achievement's total unlocks it.
     */
    public void increment(String id, int numSteps) {
        Log.d("AchievementsClient", "increment " + id + " " + numSteps);
        Integer current = steps.get(id);
        steps.put(id, (current == null ? 0 : current) + numSteps);
    }

    /** Test accessor: ids of unlocked achievements (the live set: tests may clear it). */
    public static Set<String> unlockedAchievements() {
        return unlocked;
    }

    /** Test accessor: steps per incremental achievement id (the live map: tests may clear it). */
    public static Map<String, Integer> achievementSteps() {
        return steps;
    }
}
