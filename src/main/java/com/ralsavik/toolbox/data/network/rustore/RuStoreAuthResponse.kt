/*
 * Response shape with a status code, a message and a body holding a JWE string and its ttl.
 */
package com.ralsavik.toolbox.data.network.rustore

data class RuStoreAuthResponse(
    val code: String?,
    val message: String?,
    val body: Body?
) {
    data class Body(
        val jwe: String?,
        val ttl: Long?
    )
}
