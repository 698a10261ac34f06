/*
 * Retrofit interface for two GET calls that take their full URL from the caller; getFilterHosts
 * also adds a vno query parameter.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.IpBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServerAPI {

    @GET
    Call<AdveMode> getAdvInfo(@Url String url);

    @GET
    Call<IpBean> getFilterHosts(@Url String url, @Query("vno") String vno);
}
