// Stand-in for the AdMob mediation adapter; the app uses it only as a class literal.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
