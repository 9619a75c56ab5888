/*
 * Declares the Retrofit endpoints of the device web service, each a POST relative to the client's
 * base URL. Endpoints marked FormUrlEncoded send a device id as the form field "id"; the others
 * send a JsonObject as the request body.
 */
package com.lansavel.smartee.webService;

import com.google.gson.JsonObject;
import com.lansavel.smartee.models.ChangeState;
import com.lansavel.smartee.models.GetDeviceInformation;
import com.lansavel.smartee.models.GetStateModel;
import com.lansavel.smartee.models.ResetFactory;
import com.lansavel.smartee.models.UpdateDevice;
import com.lansavel.smartee.models.setModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("get_information")
    Call<GetDeviceInformation> getDeviceInformation(@Field("id") int devId);

    @POST("change_information")
    Call<GetDeviceInformation> changeDeviceInformation(@Body JsonObject body);

    @FormUrlEncoded
    @POST("reset_factory")
    Call<ResetFactory> setResetFactory(@Field("id") int devId);

    @POST("get_update")
    Call<UpdateDevice> setUpdate(@Body JsonObject body);

    /**
     * Used by the timer tab with a fixed id; the reply holds the sockets and their schedules.
     */
    @FormUrlEncoded
    @POST("get_state")
    Call<GetStateModel> getState(@Field("id") int devId);

    /**
     * Takes a JSON body but returns the same state model as get_state.
     */
    @POST("connect_modem")
    Call<GetStateModel> connectToModem(@Body JsonObject body);

    /**
     * The timer tab sends the body {"params": {"sockets": ...}} here.
     */
    @POST("change_state")
    Call<ChangeState> changeState(@Body JsonObject body);

    @POST("set_model")
    Call<setModel> setModel(@Body JsonObject body);
}
