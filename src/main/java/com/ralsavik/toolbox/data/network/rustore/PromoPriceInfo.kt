package com.ralsavik.toolbox.data.network.rustore

/**
 * Информация об акции/промоакции для продукта
 */
data class PromoPriceInfo(
    val promoPriceCurrencyCode: String?,
    val promoPriceAmountMicros: String?,   // Цена в микроединицах
    val promoPricePeriod: String?,
    val promoPriceCycles: String?           // Количество циклов
)
