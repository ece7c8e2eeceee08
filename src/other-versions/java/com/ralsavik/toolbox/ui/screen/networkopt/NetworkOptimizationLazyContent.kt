/*
 * Supplies the body of the network optimization screen's lazy list as a function object over
 * LazyListScope. When invoked, it emits a header, a pro banner only for non-pro users, a
 * connection card and a footer note. The card receives the State holders and the view model
 * unchanged.
 */
package com.ralsavik.toolbox.ui.screen.networkopt

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.domain.model.NetworkOptimizationConfig

/**
 * Lazy list body of [NetworkOptimizationScreen]: header, pro banner for non-pro users,
 * connection card and footer note.
 */
internal class NetworkOptimizationLazyContent(
    private val isProUser: State<Boolean>,
    private val onNavigateToPro: () -> Unit,
    private val connectionActive: State<Boolean>,
    private val config: State<NetworkOptimizationConfig?>,
    private val vpnGranted: State<Boolean>,
    private val toggleInProgress: State<Boolean>,
    private val viewModel: NetworkOptimizationViewModel,
) : (LazyListScope) -> Unit {
    /**
     * Implementing the function type lets an instance be passed directly wherever a LazyListScope
     * content lambda is expected.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        with(lazyListScope) {
            item { AppScreenInfoHeader("功能介绍", AppInfoDocs.NETWORK_OPTIMIZATION) }
            // The banner item exists only when isProUser is false, so the list has four items for
            // non-pro users and three otherwise.
            if (!isProUser.value) {
                item { ProBannerBlock(onNavigateToPro = onNavigateToPro) }
            }
            item {
                // The card receives State holders rather than unwrapped values, so it reads each
                // current value itself.
                ConnectionCardBlock(
                    connectionActive = connectionActive,
                    config = config,
                    isProUser = isProUser,
                    vpnGranted = vpnGranted,
                    toggleInProgress = toggleInProgress,
                    viewModel = viewModel,
                )
            }
            item {
                // The note says traffic is forwarded through a local VPN and that system VPN
                // permission is needed first.
                Text(
                    text = "说明：本功能通过本地 VPN 转发 TCP/UDP，开启前需系统授予 VPN 权限。" +
                        "旧版仅用于学习研究，请遵守各平台使用条款。加速规则支持在「高级」中添加自定义规则。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                )
            }
        }
    }
}
