/*
 * Holds one shell run's output; success only when the exit code is 0.
 */
package com.ralsavik.toolbox.data.appops

data class ShellResult(
    val executedCommand: String,
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
    val usedRoot: Boolean
) {
    val success: Boolean
        get() = exitCode == 0
}
