package com.ralsavik.toolbox.ui.screen.installer

/**
 * The three flags are independent, and nothing here stops more than one from being true.
 */
data class ObbCopyStatus(
    val message: String,
    val isInProgress: Boolean = false,
    val isSuccess: Boolean = false,
    val isError: Boolean = false,
    /** The folder grant is missing: the card offers to pick Android/obb. */
    val needsPermission: Boolean = false,
    val canRetry: Boolean = false,
)
