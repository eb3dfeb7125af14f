// Stand-in for Prebid's InterstitialVideo (the dialog a rewarded video shows in): only what this SDK calls. It is also a
// reflection target: this SDK searches it for the video's player, which the stand-in holds as given.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {

    private ExoPlayer player;

    public InterstitialVideo(Context context) {
        super(context);
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }
}
