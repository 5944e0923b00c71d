// Stand-in for Google Mobile Ads (not the real SDK): the status handed to the initialisation
// callback. This build has no ad adapters, so there is nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
