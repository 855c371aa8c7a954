// Stand-in for Google Mobile Ads' reward item: the stand-in's reward carries nothing.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
