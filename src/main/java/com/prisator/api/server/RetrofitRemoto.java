/*
 * Declares the Retrofit endpoints of the main backend, grouped by the divider comments: account
 * and activation, catalogues of countries, cities, brands, models and modifications, device
 * commands and location, the route feed, and profile, PIN, push, settings, schedule and agreement
 * calls. Every method returns an RxJava Observable; with the RxJava2 call adapter added in
 * ServiceRemoto.getRetrofit, the request is sent when the Observable is subscribed to. Calls typed
 * ResponseBody hand back the unparsed body, and the others are decoded by the Gson converter.
 * Overloads with the same name mostly share a path: the form without a body reads and the form
 * with one writes.
 */
package com.prisator.api.server;

import com.prisator.api.model.DeviceInfo;
import com.prisator.api.model.FeedScore;
import com.prisator.api.model.PayInfo;
import com.prisator.api.model.PushEventInfo;
import com.prisator.api.model.RenderedImage;
import com.prisator.api.model.RouteChart;
import com.prisator.api.model.Routes;
import com.prisator.api.model.ScheduleInfo;
import com.prisator.api.model.Settings;
import com.prisator.api.model.SpecialItem;
import com.prisator.api.model.StatisticsMileage;
import com.prisator.api.model.User;
import com.prisator.api.model.UserAgreement;
import com.prisator.api.model.UserProfile;
import com.prisator.api.model.UserProfileMini;
import com.prisator.api.model.VehicleInfo;
import com.prisator.api.model.VehicleLocation;
import com.prisator.api.model.VehicleNew;
import com.prisator.api.model.WeekChart;

import io.reactivex.Observable;

import java.util.AbstractMap;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path begins with '/', so Retrofit resolves it from the host root of the base URL and drops
 * any path the base URL carries.
 */
interface RetrofitRemoto {


    //<---  administrative, authorisation, profile  ---------------------------------------------->

    @GET("/api/v1/remote/profile/accounts")
    Observable<BodyAccounts> accounts();

    /**
     * Adding and deleting an account send the same BodyAccount shape to different paths.
     */
    @POST("/api/v1/remote/profile/accounts/add")
    Observable<ResponseBody> accountsAdd(@Body BodyAccount account);

    @POST("/api/v1/remote/profile/accounts/delete")
    Observable<ResponseBody> accountsDelete(@Body BodyAccount account);

    @POST("/api/v1/remote/startactivation")
    Observable<ResponseBody> activationStart(@Body BodyActivationStart activation);

    @GET("/api/v2/remote/areas/allowed")
    Observable<BodyAreas> areasAllowed();

    /**
     * Same path as the GET above; posting BodyAreas writes the allowed areas that the GET reads
     * back.
     */
    @POST("/api/v2/remote/areas/allowed")
    Observable<ResponseBody> areasAllowed(@Body BodyAreas areas);

    @GET("/api/v1/brands")
    Observable<BodyBrands> brands();

    @GET("/api/v2/remote/charts")
    Observable<RouteChart> charts(@Query("routeId") String routeId);

    @GET("/api/v2/cities") //?CountryId={CountryId}
    Observable<BodyCities> cities(@Query("CountryId") String countryId);

    @POST("/api/v1/devices/commands")
    Observable<ResponseBody> commands(@Body BodyCommands device);

    @GET("/api/v2/countries")
    Observable<BodyCounties> countries();

    @GET("/api/v2/devices")
    Observable<DeviceInfo> devices();

    @GET("/api/v2/devices/location")
    Observable<VehicleLocation> devicesLocation();


    /**
     * Latitude, longitude and accuracy are sent as the caller's strings, so any number formatting
     * is up to the caller.
     */
    @GET("/api/v1/users/verifyengine")
    Observable<BodyEngieStatus> engineVerify(@Query("Vin") String vin, @Query("Lat") String lat,
                                             @Query("Lon") String lon, @Query("Acc") String acc);

    @GET("/api/v2/remote/eventInfo") //?eventId={eventId}
    Observable<PushEventInfo> eventInfo(@Query("eventId") String eventId);


    //<---  feed  -------------------------------------------------------------------------------->

    @GET("/api/v2.2/remote/feed/")
    Observable<Routes> feed(@Query("Date") String date);

    /**
     * Unlike feed, this reads the v2.3 day path, yet it decodes into the same Routes type.
     */
    @GET("/api/v2.3/remote/feed/day/")
    Observable<Routes> feedDay(@Query("Date") String date);

    @GET("/api/v2/remote/feed/image")  //?ImageId={imageId}
    Observable<RenderedImage> feedImage(@Query("ImageId") String imageId);

    /**
     * The int scoreType is written into the query as its decimal text, for example 2 becomes
     * ScoreType=2.
     */
    @GET("/api/v2.1/remote/feed/score/")
    Observable<FeedScore> feedScore(@Query("ScoreType") int scoreType, @Query("Date") String date);

    /**
     * The int direction is sent as decimal text; the paging starts from the route given by
     * startRouteId.
     */
    @GET("/api/v2.2/remote/feed/scroll")  //?StartRouteId={StartRouteId}&direction={Direction}
    Observable<Routes> feedScroll(@Query("StartRouteId") String startRouteId,
                                  @Query("direction") int direction);


    //<---  profile  ---------------------------------------------------------------------------->

    @GET("/api/v2/users/me")
    Observable<UserProfile> me();

    /**
     * The same users/me path as the GET, used here to post a User instead of reading a
     * UserProfile.
     */
    @POST("/api/v2/users/me")
    Observable<ResponseBody> me(@Body User user);

    @GET("/api/v2/users/minime")
    Observable<UserProfileMini> minime();

    @GET("/api/v1/remote/mileagehistory")
    Observable<StatisticsMileage> mileageHistory();

    @GET("/api/v1/models") //?BrandId={BrandId}
    Observable<BodyModels> models(@Query("BrandId") String brandId);

    /**
     * The boolean becomes the query text "true" or "false"; the one-argument overload sends no
     * WithNonHardwareSupports parameter at all.
     */
    @GET("/api/v1/models") //?BrandId={BrandId}&WithNonHardwareSupports={WithNonHardwareSupports}
    Observable<BodyModels> models(@Query("BrandId") String brandId,
                                  @Query("WithNonHardwareSupports") boolean withNonHardwareSupports);

    @GET("/api/v1/modif") //?ModelId={ModelId}
    Observable<BodyModifications> modif(@Query("ModelId") String modelId);

    @GET("/api/v2/remote/motimessage")
    Observable<ResponseBody> motiMessage();

    @POST("/api/v1/authExt/payinfo")
    Observable<PayInfo> payInfo(@Body BodyPayInfo payInfo);

    @POST("/api/v1/users/checkphone")
    Observable<ResponseBody> phoneCheck(@Body BodyPhoneCheck body);

    @GET("/api/v2/supportphone")
    Observable<BodySupportPhone> phoneSupport();

    /**
     * Adds a Prefix query parameter; passing null sends the same request as the overload without
     * arguments.
     */
    @GET("/api/v2/supportphone")
    Observable<BodySupportPhone> phoneSupport(@Query("Prefix") String prefix);

    /**
     * All three values travel as query parameters of a GET, not in a body.
     */
    @GET("/api/v1/users/pinbycode")
    Observable<BodyPin> pinByCode(@Query("Vin") String vin, @Query("MobilePhone") String mobilePhone,
                                  @Query("VerificationCode") String verificationCode);

    @POST("/api/v1/remote/changepin")
    Observable<ResponseBody> pinChange(@Body BodyPinChange pinChange);

    @POST("/api/v1/remote/confirmpin")
    Observable<ResponseBody> pinConfirm(@Body BodyPinConfirm pinConfirm);

    @POST("/api/v2/users/newprofile")
    Observable<BodyVerification> profileNew(@Body BodyNewProfile profile);

    @POST("/api/v1/services/pushsubscription")
    Observable<ResponseBody> pushSubscribe(@Body BodyPushSubscribe pushSubscribe);

    @POST("/api/v2/services/pushunsubscribe")
    Observable<ResponseBody> pushUnsubscribe(@Body BodyPushUnsubscribe pushUnsubscribe);

    /**
     * Posts the same BodyVinCheck as vinCheck, but decodes a BodyRegistrationNumber instead of
     * returning the raw body.
     */
    @POST("/api/v2/users/registrationnumber")
    Observable<BodyRegistrationNumber> registrationNumber(@Body BodyVinCheck vin);

    @GET("/api/v2/remote/route") //?RouteId={RouteId}
    Observable<BodyRoute> route(@Query("RouteId") String routeId);

    @GET("/api/v1/remote/schedule")
    Observable<ScheduleInfo> schedule();

    /**
     * The schedule write uses PUT, while settings and me writes use POST; the verb has to match
     * what each path accepts.
     */
    @PUT("/api/v1/remote/schedule") //ver.1 PUT
    Observable<ResponseBody> schedule(@Body ScheduleInfo scheduleInfo);

    @GET("/api/v2.1/remote/settings")
    Observable<Settings> settings();

    @POST("/api/v2.1/remote/settings")
    Observable<ResponseBody> settings(@Body Settings settings);

    /**
     * Gson has no dedicated adapter for a map entry, so the entry is written reflectively from its
     * key and value fields.
     */
    @POST("/api/v2.1/remote/specifiedsettings")
    Observable<ResponseBody> settingsSpecified(@Body AbstractMap.SimpleEntry<String, Object> entry);

    @GET("/api/v1/user/specials")
    Observable<BodySpecials> specials();

    /**
     * Retrofit URL-encodes id before putting it into the {id} segment.
     */
    @GET("/api/v1/user/specials/{id}")
    Observable<SpecialItem> specials(@Path("id") String id);

    @GET("/api/v2/transmissiontypes")
    Observable<BodyTransmissionTypes> transmissionTypes();

    @GET("/api/v2/users/userAgreementAcceptedOrNot")
    Observable<UserAgreement> userAgreement();

    @POST("/api/v2/users/acceptUserAgreement")
    Observable<ResponseBody> userAgreementAccept();

    /**
     * The offset goes into the query string even though the method is POST.
     */
    @POST("/api/v2/users/setUtcDiff")
    Observable<ResponseBody> utcDiff(@Query("UtcDiff") int utcDiff);

    @GET("/api/v1/users/me/vehicle")
    Observable<VehicleInfo> vehicle();

    @GET("/api/v1/users/newvehicle") //?Vin={Vin}
    Observable<VehicleNew> vehicleNew(@Query("Vin") String vin);

    @POST("/api/v1/users/checkvin")
    Observable<ResponseBody> vinCheck(@Body BodyVinCheck body);

    /**
     * The date text is passed through unchanged, so the caller sets its format.
     */
    @GET("/api/v2.1/remote/efficiencycharts/manydays") //?DateTime={DateTime}
    Observable<WeekChart> weekChart(@Query("DateTime") String dateTime);
}
