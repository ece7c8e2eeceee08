/*
 * Lists the four states a torrent tracker can report.
 */
package com.ralsavik.toolbox.domain.model

enum class TorrentTrackerStatus {
	WORKING,
	UPDATING,
	ERROR,
	DISABLED
}
