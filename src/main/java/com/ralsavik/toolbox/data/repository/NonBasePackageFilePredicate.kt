package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.PackageFile

/**
 * Отбирает split-файлы пакета (все, кроме base APK).
 */
internal object NonBasePackageFilePredicate : (PackageFile) -> Boolean {
    /**
     * This keeps every file whose isBase is false, so a base-only list yields nothing.
     */
    override fun invoke(it: PackageFile): Boolean = !it.isBase
}
