package com.renvovo.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    private static Retrofit retrofit = null;
    private static final String TAG = "APIClient";
    /**
     * Retrofit requires a base URL that ends in "/". Relative paths such as "token" resolve to
     * BASE_URL + "token". The system property renvovo.api.url points it at another server.
     */
    private static final String BASE_URL = "https://videoapi.example/";
    /**
     * Each call builds a new OkHttpClient, Gson and Retrofit and overwrites the static field, so
     * every caller gets a fresh instance rather than a shared one.
     */
    public static Retrofit getClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient();

        // Lenient parsing so loosely formed responses still map onto the model classes.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("renvovo.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        Log.d(TAG, "getClient: BASE_URL"+BASE_URL);

        return retrofit;
    }
}
