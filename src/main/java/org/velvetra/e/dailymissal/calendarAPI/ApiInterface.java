/*
 * Declares the Retrofit calls to the calendar service: today's entry, one day addressed by year,
 * month and day path segments, or a whole month returned as a list, plus a form-encoded POST for
 * device activation. Each method only builds a Call, which the caller must enqueue or execute
 * before anything is sent.
 */
package org.velvetra.e.dailymissal.calendarAPI;

import java.util.List;

import org.velvetra.e.dailymissal.model.Calendar_Model;
import org.velvetra.e.dailymissal.model.DeviceInformation;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiInterface {
    @GET("today")
    Call<Calendar_Model> fetchCalendarToday();

    @GET("{year}/{month}/{day}")
    Call<Calendar_Model> fetchCalendarDay(@Path("year") String year,
                                          @Path("month") String month, @Path("day") String day);

    @GET("{year}/{month}")
    Call<List<Calendar_Model>> fetchCalendarMonth(@Path("year") String year,
                                                  @Path("month") String month);

    /**
     * The url argument replaces the base address for this one request, and the three values go as
     * form fields; isActivated is sent as text, not as a boolean.
     */
    @FormUrlEncoded
    @POST
    Call<DeviceInformation> checkActivateStatus(@Url String url, @Field("deviceID") String deviceID,
                                                @Field("installDate") String installDate, @Field("isActivated") String isActivated);
}
