package app.sync;

import com.zallevex.farmerswallet.service.ApiInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created singleton that holds one OkHttp client and one Retrofit instance.
 */
public class ApiClient {

    private static ApiClient instance;
    private Retrofit retrofit;
    private static Gson gson = new GsonBuilder()
            .c()
            .create();
    OkHttpClient client;


    private ApiClient() {
        client = new OkHttpClient.Builder()
                .b(60, TimeUnit.SECONDS)
                .c(120, TimeUnit.SECONDS)
                .d(120, TimeUnit.SECONDS)
                .build();


        retrofit = new Retrofit.Builder()
                .baseUrl("https://server.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each call creates a new service proxy.
     */
    public ApiInterface getApiService() {
        return retrofit.create(ApiInterface.class);
    }
}
