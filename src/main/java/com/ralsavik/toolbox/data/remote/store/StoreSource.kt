/*
 * Names the store a StoreEntry was scraped from, with one constant for each searched site.
 */
package com.ralsavik.toolbox.data.remote.store

enum class StoreSource { APKPURE, APKMIRROR }
