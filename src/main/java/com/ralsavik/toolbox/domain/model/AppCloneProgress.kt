/*
 * Lists the stages of a clone run as a closed set, so a when over it can be exhaustive.
 */
package com.ralsavik.toolbox.domain.model

sealed class AppCloneProgress {
    object Extracting : AppCloneProgress()
    /**
     * Only this stage carries a number, and its range isn't checked here.
     */
    data class Decompiling(val progress: Int) : AppCloneProgress()
    object ModifyingManifest : AppCloneProgress()
    object ModifyingResources : AppCloneProgress()
    object ChangingPackageName : AppCloneProgress()
    object Recompiling : AppCloneProgress()
    object Signing : AppCloneProgress()
    data class Completed(val result: AppCloneResult) : AppCloneProgress()
    data class Error(val message: String) : AppCloneProgress()
}
