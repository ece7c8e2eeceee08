/*
 * Builds the VirusTotal card as lazy-list item content and supplies its three actions: copy the
 * hash, open the hash's report page through a view intent, and open the hub.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * The copy and open actions read state.virusTotalHash only when clicked, and do nothing while it
 * is null. The hub callback is remembered with onOpenVirusTotalHub and state as keys, so a new
 * state gives a new lambda that passes its own hash; the card's argument is ignored.
 */
internal fun VirusTotalItem(
    state: InstallerUiState,
    onOpenVirusTotalHub: (String?) -> Unit,
    clipboard: ClipboardManager,
    context: Context
): @Composable LazyItemScope.() -> Unit = {
    VirusTotalCard(
        state,
        onCopyHash = {
            state.virusTotalHash?.let { hash ->
                clipboard.setText(AnnotatedString(hash))
            }
        },
        onOpenVT = {
            state.virusTotalHash?.let { hash ->
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.virustotal.com/gui/file/$hash")
                )
                // Starts the view intent with the given context and no chooser; startActivity
                // throws if no app can handle it.
                context.startActivity(intent)
            }
        },
        onOpenVTHub = remember(onOpenVirusTotalHub, state) { { _ -> onOpenVirusTotalHub(state.virusTotalHash) } }
    )
}
