/*
 * Declares the Retrofit call that posts one form-encoded data field to api/auth and returns the
 * provider's parsed AuthResponse.
 */
package com.caldevan.ks.interfaces;

import com.caldevan.ks.model.AuthResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {
    /**
     * data is base64 of the JSON {"opcode": ..., "platform": ...}.
     */
    @FormUrlEncoded
    @POST("api/auth")
    Call<AuthResponse> authenticate(@Field("data") String data);
}
