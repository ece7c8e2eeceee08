package com.ralsavik.toolbox.data.network.rustore

// ==================== Модели данных ====================

data class RuStoreAuthRequest(
    val keyId: String,
    val timestamp: String,
    val signature: String
)
