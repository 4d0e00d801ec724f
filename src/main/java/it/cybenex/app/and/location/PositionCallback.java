package it.cybenex.app.and.location;

import android.location.Location;

/**
 * Receives the result of LocationFetcher.requestPosition: either a location or an error.
 */
public interface PositionCallback {
    void onLocation(Location location);

    /**
     * Codes are listed in the trailing comment.
     */
    void onError(int code); // 0: play services ko, 1: timeout, 2: location disabled
}
