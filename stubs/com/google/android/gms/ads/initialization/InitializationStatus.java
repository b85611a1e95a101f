// Stand-in for the Google Mobile Ads SDK (not rebuilt): the status that initialize reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
