/*
 * Renders the expanded details of a single log entry and is meant to be placed inside
 * AnimatedVisibility content. A rounded column stacks an optional message, the ID and time rows
 * and an optional duration. After those comes one block that depends on the operation: a report
 * button for PATCH or a stacktrace for CRASH. A button calling onOpenAppInfo is always last. The
 * log's extra field carries different data depending on the operation, and the context is only
 * used to open the PATCH report.
 */
package com.ralsavik.toolbox.ui.screen.logs

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.ui.common.openJsonReport
import com.ralsavik.toolbox.ui.theme.RalsavikColors

/**
 * Анимированное содержимое элемента лога (детали)
 */
internal class LogItemAnimatedContent(
    private val log: LogEntry,
    private val onOpenAppInfo: () -> Unit,
    private val context: Context
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called within that
     * scope; the body itself uses nothing from the scope.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Clip comes before background so the colour stays inside the 8dp rounded corners; padding
        // comes last so the 12dp inset sits inside the coloured area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Сообщение с меткой
            if (log.message.isNotEmpty()) {
                // Skipped only for an empty message; a message made only of spaces still passes
                // isNotEmpty and is shown.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Сообщение:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold
                    )
                    // Tinted with the success colour when log.success is true, otherwise with the
                    // error colour.
                    Text(
                        text = log.message,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (log.success) RalsavikColors.success else RalsavikColors.error,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            // Детали
            LogDetailRow("ID", log.id.toString())
            LogDetailRow("Время", log.fullTimestamp)
            // Zero or negative durations are hidden; for example 0 shows no row, while 250 shows
            // "250ms".
            if (log.duration > 0) {
                LogDetailRow("Длительность", "${log.duration}ms")
            }
            // Кнопка "Открыть отчет" для PATCH операций
            if (log.operation == LogOperation.PATCH && !log.extra.isNullOrBlank()) {
                // Shown only when extra is non-null and not blank, and extra is then handed to
                // openJsonReport together with the context.
                OutlinedButton(
                    onClick = { openJsonReport(context, log.extra) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(
                        Icons.Default.Description,
                        contentDescription = null,
                        modifier = Modifier.size(ButtonDefaults.IconSize)
                    )
                    // An 8dp gap between icon and label, the same as in the app-settings button.
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Открыть отчет")
                }
            }
            // Stacktrace для CRASH операций
            if (log.operation == LogOperation.CRASH && !log.extra.isNullOrBlank()) {
                // PATCH and CRASH are separate operation values, so at most one of the report
                // button or the stacktrace appears.
                Text(
                    text = "Stacktrace:",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold
                )
                // The isNullOrBlank check above lets log.extra be used as a non-null string here;
                // monospace keeps stacktrace lines aligned, and no line limit is set.
                Text(
                    text = log.extra,
                    style = MaterialTheme.typography.bodySmall,
                    color = RalsavikColors.error,
                    fontFamily = FontFamily.Monospace
                )
            }
            // Кнопка перейти к приложению
            Spacer(modifier = Modifier.height(4.dp))
            // Always shown, whatever the operation. Column spacing also applies around the 4dp
            // spacer, so the gap above this button is 8 + 4 + 8 = 20dp.
            OutlinedButton(
                onClick = onOpenAppInfo,
                modifier = Modifier.fillMaxWidth()            ) {
                Icon(
                    Icons.Default.PhoneAndroid,
                    contentDescription = null,
                    modifier = Modifier.size(ButtonDefaults.IconSize)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Открыть настройки приложения")
            }
        }
    }
}
