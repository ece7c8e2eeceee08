package com.ralsavik.toolbox.data.appops

import com.ralsavik.toolbox.domain.model.AppOpEntry
import com.ralsavik.toolbox.domain.model.AppOpMode
import com.ralsavik.toolbox.domain.model.AppOpsSnapshot

/**
 * Разбирает вывод `cmd appops get <package>`: строки вида
 * `CAMERA: allow; time=+1h2m ago; rejectTime=+5m ago; duration=+3s` (или с префиксом `Uid mode: `).
 * Строки без `OP: mode` пропускаются; у повторённой операции остаётся первая запись.
 */
object AppOpsParser {
    private val lineRegex = Regex("""^(?:Uid mode:\s*)?([A-Z0-9_]+):\s*([a-z]+)\s*(?:;(.*))?$""")

    fun parse(packageName: String, rawText: String, usedRoot: Boolean): AppOpsSnapshot {
        val entries = rawText.lineSequence()
            .map { it.trim() }
            .mapNotNull { line ->
                val match = lineRegex.matchEntire(line) ?: return@mapNotNull null
                val (opName, mode, rest) = match.destructured
                val attrs = rest.split(';').mapNotNull { part ->
                    part.trim().split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
                }.toMap()
                AppOpEntry(
                    opName = opName,
                    mode = AppOpMode.fromCmd(mode),
                    lastAccess = attrs["time"],
                    lastReject = attrs["rejectTime"],
                    duration = attrs["duration"],
                    rawLine = line,
                )
            }
            .distinctBy { it.opName }
            .toList()
        return AppOpsSnapshot(packageName = packageName, entries = entries, rawOutput = rawText, usedRoot = usedRoot)
    }
}
