package com.dalvalix.reporter

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Methods returning Call must be executed or enqueued by the caller; suspend ones run inside a
 * coroutine. Paths starting with "/" resolve from the host root, the others relative to the base
 * URL.
 */
interface ApiService {
    // Registers the user with the server
    @POST("/setup")
    fun registerUserRaw(@Body request: RegisterUserRequest): Call<RegisterUserResponse>
    // Get subscription status
    @GET("/subscription_status")
    suspend fun getSubscriptionStatus(
        @Query("unik_id") unikId: String,
        @Query("country") country: String
    ): SubscriptionStatusResponse
// Send a report to the server
    @POST("/upload")
    suspend fun submitReport(@Body request: ReportRequest)
// Get Local DB status
    @GET("db_status")
    fun getDbStatus(
        @Query("unik_id") unikId: String,
        @Query("country") country: String
    ): Call<DbStatusResponse>

    // Get Global DB status
    @GET("db_status_global")
    fun getGlobalDbStatus(
        @Query("unik_id") unikId: String,
        @Query("country") country: String
    ): Call<DbStatusResponse>

    /**
     * Sent without unik_id or country parameters.
     */
    @GET("service_notice")
    suspend fun getServiceNotice(): ServiceNoticeResponse

    // Send a purchase token with the unik ID
    @POST("/purchase_token")
    suspend fun sendPurchaseToken(@Body body: Map<String, String>)
}
