/*
 * Retrofit endpoint that posts a RuStoreAuthRequest to "auth" and returns the full HTTP response.
 */
package com.ralsavik.toolbox.data.network.rustore

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RuStoreAuthApi {
    @POST("auth")
    suspend fun authenticate(@Body request: RuStoreAuthRequest): Response<RuStoreAuthResponse>
}
