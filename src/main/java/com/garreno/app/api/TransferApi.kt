package com.garreno.app.api

import com.garreno.core.upload.FileUploadResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/** File transfers: uploads and downloads, each carrying the token itself. */
interface TransferApi {

    @Multipart
    @POST("upload/{uploadType}")
    suspend fun uploadFile(
        @Header("Authorization") token: String,
        @Path("uploadType") uploadType: String,
        @Part image: MultipartBody.Part,
        @Part("type") type: RequestBody,
        @Part("desc") desc: RequestBody
    ): Response<FileUploadResponse>

    /** A file (a lesson's PDF, a certificate) by its full URL, read as it arrives. */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
