// Stand-in for Google Mobile Ads (not served here): no ad service is reached, no ad is shown.
package com.google.android.gms.ads;

public class AdError {
}
