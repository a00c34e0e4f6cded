// Stand-in for Google Mobile Ads (not served here): no ad service is reached, no ad is shown.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
  private final int amount;

  RewardItem(int amount) {
    this.amount = amount;
  }

  public int getAmount() {
    return amount;
  }
}
