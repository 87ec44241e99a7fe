/*
 * Creates the merchant API client once, on first use, and hands every later caller that same
 * instance. It also turns an error response's JSON body into a LinkaAPIServiceResponse carrying
 * the HTTP status. Every request passes an interceptor that reads the saved session from Prefs
 * when the request is sent, so sign-in and sign-out take effect without rebuilding the client.
 * Callbacks are posted to the main thread, so code in them may touch views.
 */
package com.quamerix.lockapp.aos.module.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the merchant API service once. The base URL is the "merchant.api.url" system property,
 * or LinkaAPIServiceConfig.URL when it is not set. No application context is needed, so this can
 * run before LinkaAPIServiceConfig.initialize.
 */
public class LinkaAPIServiceManager {
    /**
     * Built lazily in getInstanceMerchant and never replaced afterwards, so setting the URL
     * property after the first call changes nothing in this process.
     */
    private static LinkaMerchantAPIService merchantService;
    private static final Gson gson = new Gson();

    /**
     * synchronized on the class so two threads arriving at first use share one client instead of
     * each building their own.
     */
    public static synchronized LinkaMerchantAPIService getInstanceMerchant() {
        if (merchantService == null) {
            String baseUrl = System.getProperty("merchant.api.url", LinkaAPIServiceConfig.URL);
            // Retrofit's baseUrl needs a trailing slash for relative endpoint paths to resolve
            // under it, e.g. a value ending in "/api" becomes "/api/".
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }

            // The session saved by saveAuth at sign-in goes on every request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            // Read on every request rather than captured at build time, so the
                            // headers always follow the current session; a missing key sends no
                            // header at all rather than an empty one.
                            String token = Prefs.getString("x-auth-token", null);
                            String userId = Prefs.getString("x-user-id", null);
                            if (token != null) {
                                builder.header("x-auth-token", token);
                            }
                            if (userId != null) {
                                builder.header("x-user-id", userId);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();

            // Replies are handed to the callbacks on the main thread.
            merchantService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper keeps response callbacks off OkHttp's
                            // worker threads.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(LinkaMerchantAPIService.class);
            LogHelper.i("LinkaAPIServiceManager", "Merchant API at " + baseUrl);
        }
        return merchantService;
    }

    /**
     * Reads the error body without consuming it, so a second call on the same response gives the
     * same result. Returns null for a null response, a response without an error body, or an error
     * body that is not JSON.
     */
    public static LinkaAPIServiceResponse extractErrorFromResponse(Response response) {
        if (response == null) {
            return null;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return null;
        }
        try {
            BufferedSource source = errorBody.source();
            // Pulls the whole body into the buffer; reading a clone of that buffer leaves the
            // bytes in place, which is why a second call sees the same text.
            source.request(Long.MAX_VALUE);
            String json = source.getBuffer().clone().readString(Charset.forName("UTF-8"));
            // Gson yields null for an empty body, and that null is returned; text that is not JSON
            // throws and ends in the catch below.
            LinkaAPIServiceResponse error = gson.fromJson(json, LinkaAPIServiceResponse.class);
            if (error != null) {
                // The status comes from the HTTP response, not the JSON, so it is present even
                // when the body carries none.
                error.statusCode = response.code();
            }
            return error;
        } catch (Exception e) {
            LogHelper.e("LinkaAPIServiceManager", "Unreadable error body: " + e.getMessage());
            return null;
        }
    }
}
