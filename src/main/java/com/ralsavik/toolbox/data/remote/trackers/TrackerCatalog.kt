/*
 * Finds known tracker names in a text by plain substring search and returns their display labels.
 * Two insertion-ordered tables map search keys to labels, and detect filters each table against
 * the text, giving package hits first and library-class hits second.
 */
package com.ralsavik.toolbox.data.remote.trackers

object TrackerCatalog {

    /**
     * Keys are package prefixes matched anywhere in the text, so "com.inmobi" also matches
     * "com.inmobi.ads".
     */
    private val trackerPackages = linkedMapOf(
        "com.google.android.gms.ads" to "Google Ads",
        "com.facebook.ads" to "Facebook Audience Network",
        "com.flurry.android" to "Flurry Analytics",
        "com.adjust.sdk" to "Adjust",
        "com.appsflyer" to "AppsFlyer",
        "com.crashlytics" to "Crashlytics",
        "com.mixpanel.android" to "Mixpanel",
        "com.branch.sdk" to "Branch",
        "com.kochava.android" to "Kochava",
        "com.inmobi" to "InMobi",
        "com.ironsource" to "IronSource",
        "com.applovin" to "AppLovin",
        "com.vungle" to "Vungle",
        "com.startapp" to "StartApp",
        "com.chartboost" to "Chartboost"
    )

    /**
     * Matching is case-sensitive, so "Adjust" here does not match the lowercase "com.adjust.sdk"
     * above.
     */
    private val trackerLibraries = linkedMapOf(
        "FirebaseAnalytics" to "Firebase Analytics",
        "AppMeasurement" to "Google App Measurement",
        "OneSignal" to "OneSignal",
        "Sentry" to "Sentry",
        "Amplitude" to "Amplitude",
        "Adjust" to "Adjust",
        "BranchSDK" to "Branch",
        "KochavaTracker" to "Kochava",
        "AppsFlyerLib" to "AppsFlyer",
        "MixpanelAPI" to "Mixpanel",
        "Crashlytics" to "Crashlytics",
        "IronSource" to "IronSource"
    )

    fun detect(source: String): Pair<List<String>, List<String>> {
        // filterKeys keeps table order in the results, and an empty source gives two empty lists.
        // One tracker, such as Adjust, can appear in both lists.
        val packages = trackerPackages
            .filterKeys { source.contains(it) }
            .values
            .toList()

        val libraries = trackerLibraries
            .filterKeys { source.contains(it) }
            .values
            .toList()

        return packages to libraries
    }
}
