/*
 * Reads and changes one package's app-op modes by running cmd appops through ShellExecutor, and
 * turns failures into failed Results. Reading can fall back from su to sh and passes the output to
 * AppOpsParser; every argument is single-quoted first.
 */
package com.ralsavik.toolbox.data.appops

import com.ralsavik.toolbox.domain.model.AppOpMode
import com.ralsavik.toolbox.domain.model.AppOpsSnapshot
import com.ralsavik.toolbox.domain.repository.AppOpsRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppOpsRepositoryImpl @Inject constructor(
    private val shellExecutor: ShellExecutor
) : AppOpsRepository {

    override suspend fun load(packageName: String): Result<AppOpsSnapshot> = runCatching {
        // su is tried first, then sh; usedRoot records which one answered.
        val result = shellExecutor.run("cmd appops get ${shellQuote(packageName)}", requireRoot = false)
        if (!result.success) {
            error(result.stderr.ifBlank { "cmd appops get failed" })
        }
        AppOpsParser.parse(
            packageName = packageName,
            rawText = result.stdout.ifBlank { result.stderr },
            usedRoot = result.usedRoot
        )
    }

    override suspend fun setMode(
        packageName: String,
        opName: String,
        mode: AppOpMode
    ): Result<Unit> = runCatching {
        // Uses the default requireRoot, so only su is tried.
        val result = shellExecutor.run(
            "cmd appops set ${shellQuote(packageName)} ${shellQuote(opName)} ${shellQuote(mode.toCmdArg())}"
        )
        if (!result.success) {
            error(result.stderr.ifBlank { "cmd appops set failed" })
        }
    }

    /**
     * Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
     */
    private fun shellQuote(value: String): String =
        "'" + value.replace("'", "'\\''") + "'"
}
