/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. A Retrofit instance built
 * elsewhere turns each method into a Call, which sends nothing until it is executed or enqueued.
 * Every endpoint is a POST under the auth/ path. signup and login send form fields and get back
 * responses that carry a token; the other methods take an Authorization header value from the
 * caller. The get methods pull one kind of record each plus deletions, and the send methods push
 * lists of local models and get back a list of UploadResponse entries.
 */
package com.zallevex.farmerswallet.service;

import com.zallevex.farmerswallet.service.server_response.DeleteResponse;
import com.zallevex.farmerswallet.service.server_response.LoginResponse;
import com.zallevex.farmerswallet.service.server_response.PictureResponse;
import com.zallevex.farmerswallet.service.server_response.ServerResponse;
import com.zallevex.farmerswallet.service.server_response.SettingsResponse;
import com.zallevex.farmerswallet.service.server_response.SignupResponse;
import com.zallevex.farmerswallet.service.server_response.UploadResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseCategoryResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ExpenseSubCategoryResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.FarmItemResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.FarmProductResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.IncomeResponse;
import com.zallevex.farmerswallet.service.server_response.model_responses.ItemTypeResponse;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseModel;
import com.zallevex.farmerswallet.service.server_response.models.ExpenseSubCategoryModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmItemModel;
import com.zallevex.farmerswallet.service.server_response.models.FarmProductModel;
import com.zallevex.farmerswallet.service.server_response.models.IncomeModel;
import com.zallevex.farmerswallet.service.server_response.models.ItemTypeModel;
import com.zallevex.farmerswallet.service.server_response.models.SettingsModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    /**
     * Form-encoded account creation: each argument becomes one url-encoded field, and active is
     * sent as the text true or false. The password and its confirmation go as two separate fields,
     * so any check that they match happens outside this interface.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/signup")
    Call<SignupResponse> signup(@Field("name") String name,
                                @Field("email") String email,
                                @Field("farm_name") String farmName,
                                @Field("password") String password,
                                @Field("password_confirmation") String passwordConfirmation,
                                @Field("currency_code") String currencyCode,
                                @Field("active") boolean active,
                                @Field("subscription_token") String subscriptionToken);

    /**
     * Form-encoded login that sends first_open_time with the credentials. The decoded
     * LoginResponse holds the token and profile fields that the header-taking methods below depend
     * on.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<LoginResponse> login(@Field("email") String email,
                              @Field("password") String password,
                              @Field("first_open_time") String firstOpenTime);

    /**
     * Has no body, only the Authorization header. The reply is decoded into the same
     * SettingsResponse type that sendSettings and checkSubscription return.
     */
    @Headers("Accept: application/json")
    @POST("auth/get-settings")
    Call<SettingsResponse> getSettings(@Header("Authorization") String token);

    /**
     * SettingsModel is serialized as the request body by the configured converter rather than sent
     * as form fields.
     */
    @Headers("Accept: application/json")
    @POST("auth/save-settings")
    Call<SettingsResponse> sendSettings(@Header("Authorization") String token,
                                        @Body SettingsModel settings);

    /**
     * The reply is decoded only into the generic ServerResponse.
     */
    @Headers("Accept: application/json")
    @POST("auth/logout")
    Call<ServerResponse> logout(@Header("Authorization") String token);

    /**
     * Form-encoded pull of expense categories. first_sync goes out as true or false, and Retrofit
     * leaves out a String field, or the Authorization header, whose value is null.
     * getExpenseSubCategories, getExpenses, getFarmItems, getFarmProducts and getIncomes repeat
     * the same five parameters in the same order, so a change to this sync contract has to be made
     * in all six.
     */
    @Headers("Accept: application/json")
    @POST("auth/api-get-expense-categories")
    @FormUrlEncoded
    Call<ExpenseCategoryResponse> getExpenseCategories(@Header("Authorization") String authorization,
                                                       @Field("first_open_time") String firstOpenTime,
                                                       @Field("ids_synced") String idsSynced,
                                                       @Field("first_sync") boolean firstSync,
                                                       @Field("last_sync_time") String lastSyncTime,
                                                       @Field("last_sync_successful") String lastSyncSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-get-expense-sub-categories")
    @FormUrlEncoded
    Call<ExpenseSubCategoryResponse> getExpenseSubCategories(@Header("Authorization") String authorization,
                                                             @Field("first_open_time") String firstOpenTime,
                                                             @Field("ids_synced") String idsSynced,
                                                             @Field("first_sync") boolean firstSync,
                                                             @Field("last_sync_time") String lastSyncTime,
                                                             @Field("last_sync_successful") String lastSyncSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-get-expenses")
    @FormUrlEncoded
    Call<ExpenseResponse> getExpenses(@Header("Authorization") String authorization,
                                      @Field("first_open_time") String firstOpenTime,
                                      @Field("ids_synced") String idsSynced,
                                      @Field("first_sync") boolean firstSync,
                                      @Field("last_sync_time") String lastSyncTime,
                                      @Field("last_sync_successful") String lastSyncSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-get-farm-items")
    @FormUrlEncoded
    Call<FarmItemResponse> getFarmItems(@Header("Authorization") String authorization,
                                        @Field("first_open_time") String firstOpenTime,
                                        @Field("ids_synced") String idsSynced,
                                        @Field("first_sync") boolean firstSync,
                                        @Field("last_sync_time") String lastSyncTime,
                                        @Field("last_sync_successful") String lastSyncSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-get-farm-products")
    @FormUrlEncoded
    Call<FarmProductResponse> getFarmProducts(@Header("Authorization") String authorization,
                                              @Field("first_open_time") String firstOpenTime,
                                              @Field("ids_synced") String idsSynced,
                                              @Field("first_sync") boolean firstSync,
                                              @Field("last_sync_time") String lastSyncTime,
                                              @Field("last_sync_successful") String lastSyncSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-get-incomes")
    @FormUrlEncoded
    Call<IncomeResponse> getIncomes(@Header("Authorization") String authorization,
                                    @Field("first_open_time") String firstOpenTime,
                                    @Field("ids_synced") String idsSynced,
                                    @Field("first_sync") boolean firstSync,
                                    @Field("last_sync_time") String lastSyncTime,
                                    @Field("last_sync_successful") String lastSyncSuccessful);

    /**
     * Unlike the other pulls, it sends only first_open_time, ids_synced and first_sync, with no
     * last_sync_time or last_sync_successful field.
     */
    @Headers("Accept: application/json")
    @POST("auth/api-get-item-types")
    @FormUrlEncoded
    Call<ItemTypeResponse> getItemTypes(@Header("Authorization") String authorization,
                                        @Field("first_open_time") String firstOpenTime,
                                        @Field("ids_synced") String idsSynced,
                                        @Field("first_sync") boolean firstSync);

    /**
     * Pulls deletions, driven by last_delete_time and last_delete_successful instead of the sync
     * fields. The returned DeleteResponse also carries a last_delete_time under the same key name.
     */
    @Headers("Accept: application/json")
    @POST("auth/api-get-deleted")
    @FormUrlEncoded
    Call<DeleteResponse> getDeleted(@Header("Authorization") String authorization,
                                    @Field("first_open_time") String firstOpenTime,
                                    @Field("last_delete_time") String lastDeleteTime,
                                    @Field("last_delete_successful") String lastDeleteSuccessful);

    @Headers("Accept: application/json")
    @POST("auth/api-upload-picture")
    @Multipart
    Call<PictureResponse> uploadProfilePicture(@Header("Authorization") String authorization,
                                               @Part MultipartBody.Part file);

    /**
     * Sends the whole list as one body, serialized as a JSON array by the converter. The reply is
     * decoded as a JSON array of UploadResponse objects, each with a saved flag and a uid. The
     * other send methods down to sendExpenses follow the same pattern for their own model type and
     * endpoint.
     */
    @Headers("Accept: application/json")
    @POST("auth/api-item-types")
    Call<List<UploadResponse>> sendItemTypes(@Header("Authorization") String authorization,
                                             @Body List<ItemTypeModel> itemTypeModels);

    @Headers("Accept: application/json")
    @POST("auth/api-expense-categories")
    Call<List<UploadResponse>> sendExpenseCategories(@Header("Authorization") String authorization,
                                                     @Body List<ExpenseCategoryModel> expenseCategories);

    @Headers("Accept: application/json")
    @POST("auth/api-expense-sub-categories")
    Call<List<UploadResponse>> sendExpenseSubCategories(@Header("Authorization") String authorization,
                                                        @Body List<ExpenseSubCategoryModel> expenseSubCategories);

    @Headers("Accept: application/json")
    @POST("auth/api-farm-items")
    Call<List<UploadResponse>> sendFarmItems(@Header("Authorization") String authorization,
                                             @Body List<FarmItemModel> farmItems);

    @Headers("Accept: application/json")
    @POST("auth/api-farm-products")
    Call<List<UploadResponse>> sendFarmProducts(@Header("Authorization") String authorization,
                                                @Body List<FarmProductModel> farmProducts);

    @Headers("Accept: application/json")
    @POST("auth/api-incomes")
    Call<List<UploadResponse>> sendIncomes(@Header("Authorization") String authorization,
                                           @Body List<IncomeModel> incomes);

    @Headers("Accept: application/json")
    @POST("auth/api-expenses")
    Call<List<UploadResponse>> sendExpenses(@Header("Authorization") String authorization,
                                            @Body List<ExpenseModel> expenses);

    /**
     * Posts a SettingsModel body exactly as sendSettings does, but to check-subscription, and
     * decodes the reply into the same SettingsResponse.
     */
    @Headers("Accept: application/json")
    @POST("auth/check-subscription")
    Call<SettingsResponse> checkSubscription(@Header("Authorization") String token,
                                             @Body SettingsModel settingsModel);
}
