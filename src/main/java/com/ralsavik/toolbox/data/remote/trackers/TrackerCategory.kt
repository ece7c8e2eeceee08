/*
 * Kinds used to group tracker definitions; the catalog filters and counts by these, and
 * displayName holds each kind's label.
 */
package com.ralsavik.toolbox.data.remote.trackers

/**
 * Категория трекера
 */
enum class TrackerCategory(val displayName: String) {
    ANALYTICS("Аналитика"),
    ADVERTISING("Реклама"),
    CRASH_REPORTING("Краш-репорты"),
    LOCATION("Местоположение"),
    SOCIAL("Социальные сети"),
    PUSH_NOTIFICATIONS("Push-уведомления"),
    PAYMENT("Платежи"),
    OTHER("Другое")
}
