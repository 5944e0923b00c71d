/*
 * Builds one shared Retrofit client, created on the first getInstance call, that converts JSON
 * with a lenient Gson over an OkHttp client with a 60-second connect timeout and 120-second read
 * and write timeouts. The base URL is read once in the constructor, so later changes to the
 * key_server_url preference do not reach the existing instance.
 */
package app.sync;

import androidx.preference.PreferenceManager;

import com.zallevex.farmerswallet.app.WalletApplication;
import com.zallevex.farmerswallet.service.ApiInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiClient instance;
    private Retrofit retrofit;
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();
    OkHttpClient client;


    private ApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();


        // Retrofit rejects a base URL whose path does not end in a slash, so a stored preference
        // value without one makes this constructor throw.
        retrofit = new Retrofit.Builder()
                // Server address: the "key_server_url" preference, else the farmerswallet.server.url
                // system property, else the app's own server.
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext())
                        .getString("key_server_url", System.getProperty("farmerswallet.server.url", "https://server.example/api/")))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiInterface getApiService() {
        return retrofit.create(ApiInterface.class);
    }
}
