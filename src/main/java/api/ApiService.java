/*
 * Retrofit interface whose paths are relative to the api_url base; Gson converts the request and
 * reply bodies.
 */
package api;

import okhttp3.ResponseBody;
import requests.StatRequest;
import requests.VideosRequest;
import responses.ModelsResponse;
import responses.StatResponse;
import responses.VideosResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's API: videos and models by page, stats, and a file's content in Base64.
 */
public interface ApiService {
    /**
     * The page travels in the JSON body here, but as a query parameter for models.
     */
    @POST("videos")
    Call<VideosResponse> getVideos(@Body VideosRequest request);

    @GET("models")
    Call<ModelsResponse> getModels(@Query("page") int page);

    @POST("stats")
    Call<StatResponse> sendStat(@Body StatRequest request);

    /**
     * Returned as a raw ResponseBody, so Gson does not touch it.
     */
    @GET("files/{id}")
    Call<ResponseBody> getFile(@Path("id") int id);
}
