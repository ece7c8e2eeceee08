/*
 * Describes a component by name, export flag and optional permission.
 */
package com.ralsavik.toolbox.domain.model

data class ComponentInfo(
    val name: String,
    val exported: Boolean,
    val permission: String?,
)
