/*
 * Lists the four package formats a bundle can have: APK, APKS, XAPK and APKM.
 */
package com.ralsavik.toolbox.domain.model

enum class PackageKind { APK, APKS, XAPK, APKM }
