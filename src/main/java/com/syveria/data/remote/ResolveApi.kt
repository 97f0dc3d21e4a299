/*
 * Posts a ResolveRequest as JSON to api/resolve, relative to the base URL, with the app key sent
 * in the X-App-Key header.
 */
package com.syveria.data.remote

import com.syveria.data.model.ResolveRequest
import com.syveria.data.model.ResolveResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Calls the resolver endpoint: /api/resolve */
interface ResolveApi {

    @POST("api/resolve")
    suspend fun resolve(
        @Header("X-App-Key") appKey: String,
        @Body body: ResolveRequest
    ): ResolveResponse
}
