// Stand-in for Meta Audience Network's Ad: only what this SDK calls.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}
