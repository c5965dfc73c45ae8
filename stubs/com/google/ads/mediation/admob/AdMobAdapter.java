// Stand-in for the Google Mobile Ads SDK's AdMob adapter, which no registry serves: only its class
// names the network extras ("npa") of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
