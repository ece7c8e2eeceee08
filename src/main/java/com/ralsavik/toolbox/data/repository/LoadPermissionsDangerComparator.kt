/*
 * Orders PermissionStatus items so dangerous ones come first, because swapping the arguments makes
 * true sort before false.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.PermissionStatus
import java.util.Comparator

class LoadPermissionsDangerComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as PermissionStatus).isDangerous, (a as PermissionStatus).isDangerous)
}
