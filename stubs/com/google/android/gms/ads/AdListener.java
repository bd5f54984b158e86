// Stand-in for the ad service's listener (the service itself is not rebuilt here); no ad shows,
// so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
