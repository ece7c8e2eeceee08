/*
 * Fetches one subscription's details from the RuStore public API through Retrofit and OkHttp.
 * fetchSubscriptionDetails checks the purchase id and gets a JWE from RuStoreAuthService. It then
 * calls the v4 endpoint on the IO dispatcher with the JWE in the Public-Token header. The inner
 * body is unwrapped only when the reply code is OK. Every failure path logs through Timber and
 * returns null.
 */
package com.ralsavik.toolbox.data.network.rustore

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

import timber.log.Timber

private const val RUSTORE_BASE_URL: String = "https://public-api.rustore.ru/public/"

object RuStoreSubscriptionService {

    /**
     * Sends each HTTP log line, including full request and response bodies, to Timber under the
     * RuStoreSubHttp tag.
     */
    private val loggingInterceptor = HttpLoggingInterceptor { message ->
        Timber.tag("RuStoreSubHttp").d(message)
    }.apply {
        level = HttpLoggingInterceptor.Level.BODY
        // The JWE token must not end up in the logs
        redactHeader("Public-Token")
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit rejects base URLs that lack a trailing slash, so the helper makes sure the slash is
     * there; this URL already ends in "/" and is left unchanged.
     */
    private val api = Retrofit.Builder()
        .baseUrl(RUSTORE_BASE_URL.ensureTrailingSlash())
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
        .create(SubscriptionApi::class.java)

    private interface SubscriptionApi {
        // The relative path resolves against the base URL, giving
        // .../public/v4/subscription/com.ralsavik.toolbox/{subscriptionId}/{purchaseId}.
        @GET("v4/subscription/{packageName}/{subscriptionId}/{purchaseId}")
        suspend fun getSubscription(
            @Path("packageName") packageName: String,
            @Path("subscriptionId") subscriptionId: String,
            @Path("purchaseId") purchaseId: String,
            @Header("Public-Token") token: String
        ): Response<RuStoreSubscriptionResponse>
    }

    /**
     * Returns null for a blank purchaseId, a missing token, an HTTP error, a non-OK code or a
     * thrown exception; subscriptionId is not checked.
     */
    suspend fun fetchSubscriptionDetails(
        subscriptionId: String,
        purchaseId: String
    ): SubscriptionDetails? = withContext(Dispatchers.IO) {
        if (purchaseId.isBlank()) {
            Timber.w("RuStoreSubscriptionService: purchaseId пустой")
            return@withContext null
        }

        // The token is requested on every call, and a null or blank token stops the call before
        // any network request.
        val token = RuStoreAuthService.getJweToken()
        if (token.isNullOrBlank()) {
            Timber.w("RuStoreSubscriptionService: Нет JWE токена для запроса V4")
            return@withContext null
        }

        try {
            val response = api.getSubscription(
                packageName = "com.ralsavik.toolbox",
                subscriptionId = subscriptionId,
                purchaseId = purchaseId,
                token = token
            )

            if (response.isSuccessful) {
                val body = response.body()
                // A null body or null code makes equals false and leads to the error branch; "ok"
                // in any letter case passes, though the inner body may still be null.
                if (body?.code.equals("OK", ignoreCase = true)) {
                    body?.body
                } else {
                    Timber.e("RuStoreSubscriptionService: Ответ ${body?.code} - ${body?.message}")
                    null
                }
            } else {
                Timber.e("RuStoreSubscriptionService: HTTP ${response.code()} - ${response.errorBody()?.string()}")
                null
            }
        } catch (throwable: Throwable) {
            Timber.e(throwable, "RuStoreSubscriptionService: Ошибка получения данных подписки")
            null
        }
    }
}
