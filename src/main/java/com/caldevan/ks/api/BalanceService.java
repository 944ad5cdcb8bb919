/*
 * A Retrofit GET of a full balance URL, whose answer is read as plain text.
 */
package com.caldevan.ks.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface BalanceService {
    @GET
    Call<String> getBalance(@Url String url);
}
