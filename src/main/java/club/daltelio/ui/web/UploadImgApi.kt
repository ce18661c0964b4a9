/*
 * Retrofit interface declaring multipart POST endpoints for images and generic files, each
 * returning an RxJava Observable of a BaseResponse wrapping UploadImgBean. Each Test variant posts
 * to the same path as its counterpart but with a different token query parameter.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.web.model.UploadImgBean

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadImgApi {

    /**
     * Each list element becomes one part of the multipart request body.
     */
    @Multipart
    @POST("api/resource/processImage?token=YOUR_UPLOAD_TOKEN")
    fun uploadImage(@Part files: List<MultipartBody.Part>): Observable<BaseResponse<UploadImgBean>>
    
    @Multipart
    @POST("api/resource/processImage?token=test1")
    fun uploadImageTest(@Part files: List<MultipartBody.Part>): Observable<BaseResponse<UploadImgBean>>

    @Multipart
    @POST("api/resource/upload?token=YOUR_UPLOAD_TOKEN")
    fun uploadFile(@Part files: List<MultipartBody.Part>): Observable<BaseResponse<UploadImgBean>>

    @Multipart
    @POST("api/resource/upload?token=test1")
    fun uploadFileTest(@Part files: List<MultipartBody.Part>): Observable<BaseResponse<UploadImgBean>>
}
