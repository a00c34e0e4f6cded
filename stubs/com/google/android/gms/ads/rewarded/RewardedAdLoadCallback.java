// Stand-in for Google Mobile Ads (not served here): no ad service is reached, no ad is shown.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
  public abstract void onRewardedAdLoaded();

  public abstract void onRewardedAdFailedToLoad(LoadAdError adError);
}
