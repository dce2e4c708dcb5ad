package com.dalvalix.reporter

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    const val BASE_URL = "https://api.example/"

    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            // Built on first access, then the same instance is returned on every later call.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }

    /**
     * Created lazily from client, so api and client share one Retrofit instance.
     */
    val api: ApiService by lazy { client.create(ApiService::class.java) }
}
