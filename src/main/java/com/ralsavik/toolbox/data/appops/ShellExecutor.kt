/*
 * Runs a shell command on the IO dispatcher, first through su and then, when root is optional,
 * through sh. It returns the first successful ShellResult, or else the last failure. Each attempt
 * starts a separate process whose stdout and stderr are read fully before waiting for the exit
 * code. Exceptions become results with exit code -1 instead of propagating.
 */
package com.ralsavik.toolbox.data.appops

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ShellExecutor @Inject constructor() {
    suspend fun run(command: String, requireRoot: Boolean = true): ShellResult = withContext(Dispatchers.IO) {
        // With requireRoot false the list holds su then sh; otherwise it holds su only.
        val attempts = buildList {
            add(CommandAttempt(args = listOf("su", "-c", command), usesRoot = true))
            if (!requireRoot) {
                add(CommandAttempt(args = listOf("sh", "-c", command), usesRoot = false))
            }
        }

        // Holds the most recent failure, so a later failed attempt replaces an earlier one.
        var lastResult: ShellResult? = null
        for (attempt in attempts) {
            val result = execute(attempt)
            if (result.success) return@withContext result
            lastResult = result
            if (!requireRoot && !attempt.usesRoot) {
                // Move on to the next attempt; the last failure is returned.
                continue
            }
        }
        lastResult ?: ShellResult(
            executedCommand = command,
            exitCode = -1,
            stdout = "",
            stderr = "Shell unavailable",
            usedRoot = false
        )
    }

    private fun execute(attempt: CommandAttempt): ShellResult {
        return try {
            val process = ProcessBuilder(attempt.args)
                .redirectErrorStream(false)
                .start()
            val stdout = process.inputStream.bufferedReader().use { it.readText() }
            val stderr = process.errorStream.bufferedReader().use { it.readText() }
            val exitCode = process.waitFor()
            ShellResult(
                executedCommand = attempt.args.joinToString(" ") {
                    if (it.contains(' ')) "\"$it\"" else it
                },
                exitCode = exitCode,
                stdout = stdout,
                stderr = stderr,
                usedRoot = attempt.usesRoot
            )
        } catch (e: Throwable) {
            // Start failures, such as a missing su binary, end here with exit code -1.
            ShellResult(
                executedCommand = attempt.args.joinToString(" "),
                exitCode = -1,
                stdout = "",
                stderr = e.message ?: "Shell error",
                usedRoot = attempt.usesRoot
            )
        }
    }

    private data class CommandAttempt(
        val args: List<String>,
        val usesRoot: Boolean
    )
}
