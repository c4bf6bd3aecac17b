// Stand-in for the Kochava tracker's AttributionUpdateListener (com.kochava.base).
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
