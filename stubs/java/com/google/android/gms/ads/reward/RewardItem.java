/* Stand-in for Google Mobile Ads' RewardItem: the reward of a watched ad (none is given here). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
