/*
 * Models install progress as a closed set of three outcomes: a labelled step with a progress
 * value, a finish, or a failure.
 */
package com.ralsavik.toolbox.domain.repository

/** 安装进度(密封)。 */
sealed interface InstallProgress {
    data class Step(val label: String, val progress: Float) : InstallProgress
    data class Finished(val packageName: String) : InstallProgress
    data class Failed(val reason: String) : InstallProgress
}
