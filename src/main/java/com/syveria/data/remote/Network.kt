/*
 * Builds Retrofit clients on top of one shared OkHttp client and one shared Json configuration,
 * then hands out ResolveApi and XtreamApi implementations from them. Every resolveApi or xtreamApi
 * call builds a new Retrofit instance for the given base URL.
 */
package com.syveria.data.remote

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Builds the two upstream clients. Each call site takes the panel base URL, so we
 * cache one OkHttp client and create per-base Retrofit instances.
 */
object Network {

    /**
     * Decoding is lenient: unknown keys are skipped, and a null for a non-nullable field that has
     * a default falls back to that default.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        .build()

    @OptIn(ExperimentalSerializationApi::class)
    private fun retrofit(baseUrl: String): Retrofit {
        val safe = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(safe)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    fun resolveApi(panelBaseUrl: String): ResolveApi =
        retrofit(panelBaseUrl).create(ResolveApi::class.java)

    fun xtreamApi(panelBaseUrl: String): XtreamApi =
        retrofit(panelBaseUrl).create(XtreamApi::class.java)
}
