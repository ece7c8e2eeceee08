/*
 * Click handler for the purchase button that reads billing and RuStore state at click time and
 * routes to one outcome. Billing availability is checked first, and if it is off the handler stops
 * with a toast. Otherwise the RuStore state chooses between opening the RuStore dialog, showing a
 * toast and rechecking status, or starting the purchase through the view model. State is read
 * through .value on each call, so the handler sees current values.
 */
package com.ralsavik.toolbox.ui.screen.pro

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import timber.log.Timber

private class ProScreenPurchaseAction(
    private val activity: Activity?,
    private val context: Context,
    private val viewModel: ProViewModel,
    private val ruStoreState: State<RuStoreState>,
    private val billingAvailable: State<Boolean>,
    private val showRuStoreDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Timber.d("ProScreen: Нажата кнопка покупки, activity=$activity")
        Timber.d("ProScreen: RuStore state=${ruStoreState.value}, billingAvailable=${billingAvailable.value}")

        // Проверяем доступность биллинга
        if (!billingAvailable.value) {
            Timber.w("ProScreen: ⚠ Биллинг недоступен - покупка заблокирована")
            Toast.makeText(
                context,
                "Платежи RuStore временно недоступны. Попробуйте позже.",
                Toast.LENGTH_LONG
            ).show()
            // Returning here means the RuStore state is never checked, so even Ready starts no
            // purchase while billing is off.
            return
        }

        when (ruStoreState.value) {
            is RuStoreState.NotInstalled -> {
                // NotInstalled and NotAuthorized both only set the dialog flag, and no purchase
                // starts.
                showRuStoreDialog.value = true
            }

            is RuStoreState.NotAuthorized -> {
                showRuStoreDialog.value = true
            }

            is RuStoreState.NetworkError -> {
                // Сервер временно недоступен - показываем ошибку
                Toast.makeText(
                    context,
                    "Сервер RuStore временно недоступен. Попробуйте позже.",
                    Toast.LENGTH_LONG
                ).show()
                // Пробуем переподключиться
                viewModel.checkRuStoreStatus(context)
            }

            is RuStoreState.Ready -> {
                // Запускаем покупку
                if (activity != null) {
                    viewModel.purchaseSubscription(activity)
                } else {
                    Toast.makeText(
                        context,
                        "Ошибка: не удалось получить Activity",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            is RuStoreState.Unknown -> {
                // Пробуем запустить покупку
                if (activity != null) {
                    // Unknown still tries the purchase, but with a null activity it does nothing
                    // and shows no message.
                    viewModel.purchaseSubscription(activity)
                }
            }
        }
    }
}
