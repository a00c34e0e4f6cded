// Stand-in for Google Mobile Ads (not served here): no ad service is reached, no ad is shown.
// A load succeeds on the main thread for any ad unit id but an empty one; show grants REWARD.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
  static final int REWARD = 10;
  private final String adUnitId;
  private boolean loaded;

  public RewardedAd(Context context, String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> {
      loaded = adUnitId != null && !adUnitId.isEmpty();
      if (loaded) callback.onRewardedAdLoaded();
      else callback.onRewardedAdFailedToLoad(new LoadAdError());
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * All three callbacks run at once, unlike the SDK, which waits on the viewer.
   */
  public void show(Activity activity, RewardedAdCallback callback) {
    loaded = false;
    callback.onRewardedAdOpened();
    callback.onUserEarnedReward(new RewardItem(REWARD));
    callback.onRewardedAdClosed();
  }
}
