/*
 * Compose cards and top-bar pieces for the security center screen. Each card draws data it is
 * given, such as ApkFileInfo, a hash or a findings list, holds no state of its own, and sends user
 * actions back through callback parameters. The data cards share the SecurityCard frame (a title
 * over a spaced column) and InfoRow (a label over selectable text, in monospace for hashes).
 * Optional fields of the file info are skipped rather than shown empty.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.R

/** Picks a file and offers its SHA-256 (or the one the route passed) to VirusTotal. */
@Composable
internal fun VirusTotalCard(
    fileInfo: ApkFileInfo?,
    sha256Hash: String?,
    isAnalyzing: Boolean,
    onPickFile: () -> Unit,
    onOpenVirusTotal: (String) -> Unit,
    onOpenVirusTotalUpload: () -> Unit,
) {
    // Picking is disabled while analysis runs, so a second file cannot be started during hashing.
    SecurityCard(title = stringResource(R.string.virustotal_title)) {
        Text(stringResource(R.string.dashboard_vt_description), style = MaterialTheme.typography.bodyMedium)
        Button(onClick = onPickFile, enabled = !isAnalyzing) { Text(stringResource(R.string.virustotal_pick_file)) }
        if (isAnalyzing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Text(stringResource(R.string.virustotal_status_hashing), style = MaterialTheme.typography.bodySmall)
        }
        // The file row depends on fileInfo, while the hash block depends on the separate
        // sha256Hash parameter, so a hash can appear with no picked file.
        fileInfo?.let { InfoRow(stringResource(R.string.virustotal_file_label), it.fileName) }
        if (sha256Hash != null) {
            InfoRow("SHA-256", sha256Hash, monospace = true)
            // The action receives the same hash that is displayed above it.
            Button(onClick = OpenVirusTotalHashAction(onOpenVirusTotal = onOpenVirusTotal, sha256Hash = sha256Hash)) {
                Text(stringResource(R.string.virustotal_open))
            }
        }
        // The upload button is always shown, whatever the state of the pick or the analysis.
        OutlinedButton(onClick = onOpenVirusTotalUpload) { Text("Загрузить файл на VirusTotal") }
    }
}

/** File and package details, the signer and the risky permissions; absent fields are skipped. */
@Composable
internal fun ApkInfoCard(info: ApkFileInfo) {
    // The context is needed only by Formatter.formatFileSize, which turns the byte count into a
    // human-readable size.
    val context = LocalContext.current
    SecurityCard(title = "Информация об APK") {
        InfoRow("Файл", info.fileName)
        InfoRow("Размер", Formatter.formatFileSize(context, info.fileSize))
        info.appName?.let { InfoRow("Приложение", it) }
        info.packageName?.let { InfoRow("Пакет", it) }
        // The version row appears only when versionName is present, with versionCode in
        // parentheses, for example "1.2 (12)".
        info.versionName?.let { InfoRow("Версия", "$it (${info.versionCode})") }
        info.minSdk?.let { InfoRow("Min SDK", it.toString()) }
        info.targetSdk?.let { InfoRow("Target SDK", it.toString()) }
        info.signerInfo?.let { signer ->
            HorizontalDivider()
            Text("Подпись", fontWeight = FontWeight.SemiBold)
            signer.commonName?.let { InfoRow("CN", it) }
            signer.organization?.let { InfoRow("O", it) }
            signer.organizationUnit?.let { InfoRow("OU", it) }
            signer.country?.let { InfoRow("C", it) }
            // The validity range is always shown for a signer, and " (истёк)" is appended when the
            // certificate has expired.
            InfoRow("Действует", "${signer.validFrom} — ${signer.validTo}${if (signer.isExpired) " (истёк)" else ""}")
            signer.sha256Fingerprint?.let { InfoRow("SHA-256 сертификата", it, monospace = true) }
        }
        if (info.riskyPermissions.isNotEmpty()) {
            HorizontalDivider()
            Text("Опасные разрешения (${info.riskyPermissions.size})", fontWeight = FontWeight.SemiBold)
            info.riskyPermissions.forEach { permission ->
                val kind = listOfNotNull("опасное".takeIf { permission.isDangerous }, "особое".takeIf { permission.isSignature })
                Text("${permission.name} · ${kind.joinToString()}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** The three sums of the file, selectable for copying. */
@Composable
internal fun HashSumsCard(info: ApkFileInfo) {
    SecurityCard(title = "Контрольные суммы") {
        InfoRow("MD5", info.md5, monospace = true)
        InfoRow("SHA-1", info.sha1, monospace = true)
        InfoRow("SHA-256", info.sha256, monospace = true)
    }
}

/** Findings with their severity, in the order the analysis found them. */
@Composable
internal fun SecurityFindingsCard(findings: List<SecurityFinding>) {
    SecurityCard(title = "Результаты проверки") {
        findings.forEach { finding ->
            val (label, color) = when (finding.severity) {
                FindingSeverity.INFO -> "Инфо" to MaterialTheme.colorScheme.primary
                FindingSeverity.WARNING -> "Внимание" to MaterialTheme.colorScheme.tertiary
                FindingSeverity.DANGER -> "Опасно" to MaterialTheme.colorScheme.error
            }
            // Findings are shown without sorting; an empty list leaves only the card title.
            Text("$label: ${finding.title}", color = color, fontWeight = FontWeight.SemiBold)
            Text(finding.details, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun SecurityCenterLoadingScreen() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
internal fun SecurityCenterTopAppBarTitle() {
    Text(stringResource(R.string.security_center_title))
}

@Composable
internal fun SecurityCenterTopAppBarNavigationIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
}

/** A decorative shield at the end of the top bar. */
@Composable
internal fun RowScope.SecurityCenterTopAppBarActions() {
    // The icon has no content description, so screen readers skip it.
    Icon(Icons.Default.Security, contentDescription = null, modifier = Modifier.padding(end = 12.dp))
}

@Composable
internal fun SecurityTipsCard() {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SecurityCenterComposables.securityTipsTitleRow(this)
            SecurityCenterComposables.securityTipsBulletLists()
        }
    }
}

@Composable
internal fun ColumnScope.SecurityTipsCardTitleRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Default.Lightbulb, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text("Советы по безопасности", style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
internal fun SecurityTipsCardBulletLists() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        listOf(
            "Устанавливайте APK только из надёжных источников",
            "Сверяйте подпись с подписью уже установленной версии",
            "Проверяйте файл на VirusTotal перед установкой",
            "Настораживайтесь, если приложение просит SMS, звонки или специальные возможности без причины",
        ).forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun SecurityCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String, monospace: Boolean = false) {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        SelectionContainer {
            Text(value, style = MaterialTheme.typography.bodyMedium, fontFamily = if (monospace) FontFamily.Monospace else null)
        }
    }
}
