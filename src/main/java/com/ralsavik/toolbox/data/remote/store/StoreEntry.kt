/*
 * One search result: its display title, the link to its store page, and the store it came from.
 */
package com.ralsavik.toolbox.data.remote.store

data class StoreEntry(val title: String, val detailUrl: String, val source: StoreSource)
