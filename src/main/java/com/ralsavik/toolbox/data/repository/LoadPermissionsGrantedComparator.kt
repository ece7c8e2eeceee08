/*
 * Chains a given comparator with a tie-break on granted status: only when the first comparison
 * returns 0 do granted permissions sort before ungranted ones.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.PermissionStatus
import java.util.Comparator

class LoadPermissionsGrantedComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val dangerousComparison = comparator.compare(a, b)
        return if (dangerousComparison != 0) dangerousComparison else compareValues((b as PermissionStatus).granted, (a as PermissionStatus).granted)
    }
}
