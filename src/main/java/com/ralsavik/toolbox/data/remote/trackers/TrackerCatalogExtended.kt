/*
 * Holds a fixed, in-memory list of known tracker libraries and answers questions about it. detect
 * scans any string for each entry's identifier, getByCategory and getAllTrackers read the list,
 * and getCategoryStats tallies a list of definitions by category, usually the output of detect.
 * The list is built once when the object is first used and is never changed afterwards, so the
 * methods share no mutable state and need no particular call order. Several libraries appear
 * twice, once under a package prefix and once under a bare class-style name, so one library can
 * yield more than one match.
 */
package com.ralsavik.toolbox.data.remote.trackers

/**
 * A singleton with no constructor arguments; detect and getByCategory return matches in the order
 * entries appear in the list below.
 */
object TrackerCatalogExtended {
    
    /**
     * Each identifier is a plain substring, either a dotted package prefix or a bare name.
     * Matching is case-sensitive, so paired entries such as com.amplitude and Amplitude do not
     * match each other's text. The section headings are only visual grouping; what counts is the
     * category argument of each entry. No entry uses OTHER, so getByCategory(OTHER) returns an
     * empty list.
     */
    private val trackers: List<TrackerDefinition> = listOf(
        // === АНАЛИТИКА ===
        TrackerDefinition("com.google.android.gms.analytics", "Google Analytics", TrackerCategory.ANALYTICS, "Сбор данных о поведении пользователей"),
        TrackerDefinition("com.google.firebase.analytics", "Firebase Analytics", TrackerCategory.ANALYTICS, "Аналитика от Google Firebase"),
        TrackerDefinition("FirebaseAnalytics", "Firebase Analytics", TrackerCategory.ANALYTICS, "Аналитика от Google Firebase (библиотека)"),
        TrackerDefinition("AppMeasurement", "Google App Measurement", TrackerCategory.ANALYTICS, "Измерение действий в приложении"),
        TrackerDefinition("com.flurry.android", "Flurry Analytics", TrackerCategory.ANALYTICS, "Аналитика от Yahoo"),
        TrackerDefinition("com.mixpanel.android", "Mixpanel", TrackerCategory.ANALYTICS, "Продвинутая аналитика пользователей"),
        TrackerDefinition("MixpanelAPI", "Mixpanel API", TrackerCategory.ANALYTICS, "API Mixpanel"),
        TrackerDefinition("com.amplitude", "Amplitude", TrackerCategory.ANALYTICS, "Product analytics"),
        TrackerDefinition("Amplitude", "Amplitude", TrackerCategory.ANALYTICS, "Product analytics (библиотека)"),
        TrackerDefinition("com.segment.analytics", "Segment", TrackerCategory.ANALYTICS, "Сбор данных из различных источников"),
        TrackerDefinition("com.appsflyer", "AppsFlyer", TrackerCategory.ANALYTICS, "Атрибуция и аналитика установок"),
        TrackerDefinition("AppsFlyerLib", "AppsFlyer Lib", TrackerCategory.ANALYTICS, "Библиотека AppsFlyer"),
        TrackerDefinition("com.adjust.sdk", "Adjust", TrackerCategory.ANALYTICS, "Mobile attribution platform"),
        TrackerDefinition("Adjust", "Adjust", TrackerCategory.ANALYTICS, "Adjust SDK"),
        TrackerDefinition("com.kochava.android", "Kochava", TrackerCategory.ANALYTICS, "Mobile attribution & analytics"),
        TrackerDefinition("KochavaTracker", "Kochava Tracker", TrackerCategory.ANALYTICS, "Трекер Kochava"),
        TrackerDefinition("com.branch.sdk", "Branch", TrackerCategory.ANALYTICS, "Deep linking и атрибуция"),
        TrackerDefinition("BranchSDK", "Branch SDK", TrackerCategory.ANALYTICS, "Branch SDK"),
        TrackerDefinition("com.clevertap.android", "CleverTap", TrackerCategory.ANALYTICS, "User engagement & analytics"),
        TrackerDefinition("com.localytics.android", "Localytics", TrackerCategory.ANALYTICS, "Mobile app analytics"),
        
        // === РЕКЛАМА ===
        TrackerDefinition("com.google.android.gms.ads", "Google Ads", TrackerCategory.ADVERTISING, "Рекламная сеть Google"),
        TrackerDefinition("com.facebook.ads", "Facebook Audience Network", TrackerCategory.ADVERTISING, "Рекламная сеть Facebook"),
        TrackerDefinition("com.unity3d.ads", "Unity Ads", TrackerCategory.ADVERTISING, "Реклама для игр Unity"),
        TrackerDefinition("com.inmobi", "InMobi", TrackerCategory.ADVERTISING, "Мобильная рекламная сеть"),
        TrackerDefinition("com.ironsource", "IronSource", TrackerCategory.ADVERTISING, "Монетизация и реклама"),
        TrackerDefinition("IronSource", "IronSource", TrackerCategory.ADVERTISING, "IronSource SDK"),
        TrackerDefinition("com.applovin", "AppLovin", TrackerCategory.ADVERTISING, "Mobile advertising platform"),
        TrackerDefinition("com.vungle", "Vungle", TrackerCategory.ADVERTISING, "Video ad monetization"),
        TrackerDefinition("com.startapp", "StartApp", TrackerCategory.ADVERTISING, "Мобильная реклама"),
        TrackerDefinition("com.chartboost", "Chartboost", TrackerCategory.ADVERTISING, "Реклама для мобильных игр"),
        TrackerDefinition("com.mopub", "MoPub", TrackerCategory.ADVERTISING, "Рекламная платформа Twitter"),
        TrackerDefinition("com.tapjoy", "Tapjoy", TrackerCategory.ADVERTISING, "Rewarded advertising"),
        TrackerDefinition("com.adcolony", "AdColony", TrackerCategory.ADVERTISING, "Mobile video advertising"),
        TrackerDefinition("com.fyber", "Fyber", TrackerCategory.ADVERTISING, "Ad monetization platform"),
        
        // === КРАШ-РЕПОРТЫ ===
        TrackerDefinition("com.crashlytics", "Crashlytics", TrackerCategory.CRASH_REPORTING, "Отслеживание падений приложения"),
        TrackerDefinition("Crashlytics", "Crashlytics", TrackerCategory.CRASH_REPORTING, "Crashlytics (библиотека)"),
        TrackerDefinition("io.sentry", "Sentry", TrackerCategory.CRASH_REPORTING, "Error tracking & monitoring"),
        TrackerDefinition("Sentry", "Sentry", TrackerCategory.CRASH_REPORTING, "Sentry SDK"),
        TrackerDefinition("com.bugsnag.android", "Bugsnag", TrackerCategory.CRASH_REPORTING, "Crash reporting & monitoring"),
        TrackerDefinition("com.instabug.library", "Instabug", TrackerCategory.CRASH_REPORTING, "Bug reporting & feedback"),
        TrackerDefinition("com.rollbar.android", "Rollbar", TrackerCategory.CRASH_REPORTING, "Error tracking"),
        
        // === ГЕОЛОКАЦИЯ ===
        TrackerDefinition("com.foursquare", "Foursquare", TrackerCategory.LOCATION, "Location intelligence"),
        TrackerDefinition("com.radar.sdk", "Radar", TrackerCategory.LOCATION, "Geolocation platform"),
        TrackerDefinition("com.mapbox.android", "Mapbox", TrackerCategory.LOCATION, "Карты и геолокация"),
        
        // === СОЦИАЛЬНЫЕ СЕТИ ===
        TrackerDefinition("com.facebook.sdk", "Facebook SDK", TrackerCategory.SOCIAL, "Facebook интеграция"),
        TrackerDefinition("com.twitter.sdk", "Twitter SDK", TrackerCategory.SOCIAL, "Twitter интеграция"),
        TrackerDefinition("com.linkedin.android", "LinkedIn SDK", TrackerCategory.SOCIAL, "LinkedIn интеграция"),
        
        // === PUSH УВЕДОМЛЕНИЯ ===
        TrackerDefinition("OneSignal", "OneSignal", TrackerCategory.PUSH_NOTIFICATIONS, "Push-уведомления и маркетинг"),
        TrackerDefinition("com.onesignal", "OneSignal", TrackerCategory.PUSH_NOTIFICATIONS, "OneSignal SDK"),
        TrackerDefinition("com.pushwoosh", "Pushwoosh", TrackerCategory.PUSH_NOTIFICATIONS, "Push-уведомления"),
        TrackerDefinition("com.urbanairship", "Airship (Urban Airship)", TrackerCategory.PUSH_NOTIFICATIONS, "Push-уведомления и маркетинг"),
        TrackerDefinition("com.leanplum", "Leanplum", TrackerCategory.PUSH_NOTIFICATIONS, "Mobile engagement platform"),
        
        // === ПЛАТЕЖИ ===
        TrackerDefinition("com.stripe.android", "Stripe", TrackerCategory.PAYMENT, "Платежная система"),
        TrackerDefinition("com.paypal.android", "PayPal", TrackerCategory.PAYMENT, "PayPal SDK"),
        TrackerDefinition("com.braintreepayments", "Braintree", TrackerCategory.PAYMENT, "Платёжная платформа")
    )
    
    /**
     * Обнаруживает трекеры, идентификаторы которых встречаются в строке
     */
    fun detect(source: String): List<TrackerDefinition> {
        // Tests every entry with a case-sensitive String.contains and does not deduplicate. For
        // example, the text com.google.firebase.analytics.FirebaseAnalytics contains both
        // com.google.firebase.analytics and FirebaseAnalytics, so two entries named Firebase
        // Analytics come back. An empty source matches nothing, because no identifier is empty. A
        // bare name such as Adjust matches any text that contains it, for instance AdjustView.
        return trackers.filter { source.contains(it.identifier) }
    }
    
    /**
     * Получает все трекеры определённой категории
     */
    fun getByCategory(category: TrackerCategory): List<TrackerDefinition> {
        // Scans the whole list and keeps catalog order; for example, PAYMENT yields Stripe, PayPal
        // and Braintree. The result does not depend on any earlier detect call.
        return trackers.filter { it.category == category }
    }
    
    /**
     * Возвращает статистику по категориям
     */
    fun getCategoryStats(detectedTrackers: List<TrackerDefinition>): Map<TrackerCategory, Int> {
        // Counts whatever list it is given, duplicates included, and does not consult the catalog.
        // Categories with no entries are left out of the map rather than mapped to zero. For
        // example, if detect returns both Firebase Analytics entries plus Google Ads, the result
        // is ANALYTICS=2 and ADVERTISING=1. An empty list gives an empty map.
        return detectedTrackers.groupingBy { it.category }.eachCount()
    }
    
    /**
     * Возвращает все доступные трекеры
     */
    fun getAllTrackers(): List<TrackerDefinition> = trackers
}
