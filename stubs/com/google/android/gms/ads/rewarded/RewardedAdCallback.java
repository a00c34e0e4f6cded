// Stand-in for Google Mobile Ads (not served here): no ad service is reached, no ad is shown.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
  public abstract void onRewardedAdOpened();

  public abstract void onRewardedAdClosed();

  public abstract void onUserEarnedReward(RewardItem item);

  public abstract void onRewardedAdFailedToShow(AdError adError);
}
