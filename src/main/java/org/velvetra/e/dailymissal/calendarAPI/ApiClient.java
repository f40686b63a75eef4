/*
 * Hands out one shared Retrofit with a Gson converter for the liturgical calendar API. It builds
 * that Retrofit lazily and builds it again whenever the configured base URL changes.
 */
package org.velvetra.e.dailymissal.calendarAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the liturgical calendar API. The system property calendar.api.url, where set,
 * names another base URL (ending in "/").
 */
public class ApiClient {
    public static final String BASE_URL = "http://calapi.inadiutorium.cz/api/v0/en/calendars/default/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("calendar.api.url", BASE_URL);
        // The property is read on every call, so setting it takes effect on the next getClient;
        // services created earlier keep the old instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
