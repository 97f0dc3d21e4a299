/*
 * Declares GET calls to the Xtream panel. Each caller passes the complete request URL through
 * @Url, so the Retrofit base URL only matters for resolving relative values. Bodies are decoded by
 * the shared Json converter into lists or response models.
 */
package com.syveria.data.remote

import com.syveria.data.model.Category
import com.syveria.data.model.LiveStream
import com.syveria.data.model.SeriesInfoResponse
import com.syveria.data.model.SeriesStream
import com.syveria.data.model.ShortEpgResponse
import com.syveria.data.model.VodInfoResponse
import com.syveria.data.model.VodStream
import com.syveria.data.model.XtreamAuthResponse
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Calls the Xtream Codes panel directly with full API URLs.
 */
interface XtreamApi {

    /**
     * This holds for every call here: a non-2xx reply throws HttpException, and a body that cannot
     * be decoded throws from the converter.
     */
    @GET
    suspend fun auth(@Url url: String): XtreamAuthResponse

    @GET
    suspend fun liveCategories(@Url url: String): List<Category>

    @GET
    suspend fun vodCategories(@Url url: String): List<Category>

    @GET
    suspend fun seriesCategories(@Url url: String): List<Category>

    @GET
    suspend fun liveStreams(@Url url: String): List<LiveStream>

    @GET
    suspend fun vodStreams(@Url url: String): List<VodStream>

    @GET
    suspend fun seriesList(@Url url: String): List<SeriesStream>

    @GET
    suspend fun shortEpg(@Url url: String): ShortEpgResponse

    @GET
    suspend fun vodInfo(@Url url: String): VodInfoResponse

    @GET
    suspend fun seriesInfo(@Url url: String): SeriesInfoResponse
}
