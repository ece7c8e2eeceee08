/*
 * Groups an app's components by kind under its package name, and each list defaults to empty.
 */
package com.ralsavik.toolbox.domain.model

data class AppComponents(
    val packageName: String,
    val activities: List<ComponentInfo> = emptyList(),
    val services: List<ComponentInfo> = emptyList(),
    val receivers: List<ComponentInfo> = emptyList(),
    val providers: List<ProviderInfo> = emptyList()
)
