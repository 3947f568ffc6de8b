/*
 * Declares the two multipart PDF uploads as Retrofit calls. Each sends the file part plus two text
 * parts and reads the reply as a String, with paths relative to the client's base URL.
 */
package com.sylanex.homeinspection.util.retrofit_class;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** PDF uploads to the host that then serves them under pdf_android/report and pdf_android/service_order. */
public interface ApiInterface {

    @Multipart
    @POST("pdf_android/inspection_upload")
    Call<String> inspectionPDFupload(@Part MultipartBody.Part pdf,
                                     @Part("email") RequestBody email,
                                     @Part("blob_name") RequestBody blobName);

    /**
     * Unlike the inspection upload, which is keyed by email and blob name, this one names a folder
     * and a file name.
     */
    @Multipart
    @POST("pdf_android/order_upload")
    Call<String> orderPDFupload(@Part MultipartBody.Part pdf,
                                @Part("folder") RequestBody folder,
                                @Part("name") RequestBody name);
}
