/*
 * Declares the main backend calls, each returning an RxJava Observable: PIN and phone checks,
 * settings and schedule, profiles and registration, the route feed, vehicle catalog lookups,
 * accounts, push subscriptions, statistics and allowed areas. Calls typed as ResponseBody hand
 * back the raw OkHttp body, which callers must consume or close; typed calls emit parsed models.
 * Several names are overloaded so that the no-argument form emits a model and the argument form
 * takes one and emits a raw body, as with settings, schedule and me.
 */
package com.prisator.api.server;

import com.prisator.api.model.City;
import com.prisator.api.model.Country;
import com.prisator.api.model.DeviceInfo;
import com.prisator.api.model.FeedScore;
import com.prisator.api.model.PayInfo;
import com.prisator.api.model.PushEventInfo;
import com.prisator.api.model.RenderedImage;
import com.prisator.api.model.RouteChart;
import com.prisator.api.model.Routes;
import com.prisator.api.model.ScheduleInfo;
import com.prisator.api.model.Settings;
import com.prisator.api.model.SettingsArea;
import com.prisator.api.model.SpecialItem;
import com.prisator.api.model.StatisticsMileage;
import com.prisator.api.model.User;
import com.prisator.api.model.UserAgreement;
import com.prisator.api.model.UserProfile;
import com.prisator.api.model.UserProfileMini;
import com.prisator.api.model.VehicleInfo;
import com.prisator.api.model.VehicleLocation;
import com.prisator.api.model.VehicleNew;
import com.prisator.api.model.WayPoint;
import com.prisator.api.model.WeekChart;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public interface ApiRemoto {

    Observable<DeviceInfo> devices();

    Observable<String> pinByCode(final String phone, final String vehicleIdentifier
            , final String confirmationCode);

    /**
     * Takes PIN, phone and vehicle identifier in the same order as BodyPinConfirm's constructor.
     */
    Observable<ResponseBody> pinConfirm(final String pin, final String phone
            , final String vehicleIdentifier);

    /**
     * Arguments follow BodyPinChange's constructor order, with the new PIN given twice.
     */
    Observable<ResponseBody> pinChange(final String confirmationCode, final String newPin
            , final String newPinConfirm);

    Observable<Settings> settings();

    Observable<ResponseBody> settings(final Settings settings);

    /**
     * Updates one setting by name; value is an untyped Object, so nothing checks at compile time
     * that it suits that field.
     */
    Observable<ResponseBody> settingsSpecified(final String field, final Object value);

    Observable<ScheduleInfo> schedule();

    Observable<ResponseBody> schedule(final ScheduleInfo schedule);

    Observable<List<WayPoint>> route(final String trackIdentifier);

    Observable<ResponseBody> utcDiff(final int offset);

    Observable<UserProfile> me();

    Observable<UserProfileMini> minime();

    /**
     * Together with the three methods after it, this loads feed pages: feed takes a UTC offset,
     * feedDay a date as a long, while feedPrevious and feedNext page relative to an existing item
     * identifier.
     */
    Observable<Routes> feed(final long ofsetUtc);

    Observable<Routes> feedDay(final long date);

    Observable<Routes> feedPrevious(final String itemId);

    Observable<Routes> feedNext(final String itemId);

    Observable<PushEventInfo> eventInfo(final String eventId);

    Observable<List<Country>> countries();

    Observable<List<City>> cities(final String countryCode);

    Observable<Map<String, String>> brands();

    Observable<Map<String, String>> transmissionTypes();

    /**
     * Two overloads: the second adds a boolean flag to the same brand lookup.
     */
    Observable<Map<String, String>> models(final String brandId);

    Observable<Map<String, String>> models(final String brandId, final boolean other);

    Observable<Map<String, String>> modif(final String modelId);

    /**
     * The twelve parameters come in the same order as BodyNewProfile's constructor; the four int
     * values cannot be null.
     */
    Observable<String> profileNew(
            final String firstName,
            final String lastName,
            final String mobilePhone,
            final String email,
            final int timeZone,
            final String registrationNumber,
            final String vin,
            final String modelId,
            final String modificationId,
            final int transmissionType,
            final int year,
            final int mileage);

    Observable<ResponseBody> me(final User user);

    Observable<String> registrationNumber(final String vin);

    Observable<ResponseBody> vinCheck(final String vin);

    Observable<ResponseBody> phoneCheck(final String phoneNumber);

    /**
     * Emits a Boolean rather than a raw body, so callers get a yes or no result directly.
     */
    Observable<Boolean> engineVerify(final String vehicleIdentifier, final String mobilePhone
            , final String requestGuid, final String verificationCode);

    Observable<String> motiMessage();

    Observable<List<String>> accounts();

    Observable<ResponseBody> accountsAdd(final String phone);

    Observable<ResponseBody> accountsDelete(final String phone);

    Observable<ResponseBody> commands(final int commandType);

    Observable<String> phoneSupport();

    /**
     * This overload adds an IP address string; the other form takes no argument.
     */
    Observable<String> phoneSupport(final String ipAddress);

    /**
     * Parameter order matches BodyPushSubscribe; pushUnsubscribe below drops the bundle id, as
     * BodyPushUnsubscribe does.
     */
    Observable<ResponseBody> pushSubscribe(final int platform, final String bundleId
            , final String token);

    Observable<ResponseBody> pushUnsubscribe(final int platform, final String token);

    /**
     * Arguments follow the device id, phone, signature order of BodyPayInfo.
     */
    Observable<PayInfo> payInfo(final String deviceId, final String phoneNumber,
                                final String signature);

    Observable<FeedScore> feedScore(final int period, final long date);

    Observable<RouteChart> charts(final String vehicleIdentifier);

    Observable<WeekChart> weekChart(final String week);

    Observable<VehicleInfo> vehicle();

    Observable<VehicleNew> vehicleNew(final String vehicleIdentifier);

    Observable<List<SpecialItem>> specials();

    Observable<SpecialItem> specials(final String specialId);

    Observable<StatisticsMileage> mileageHistory();

    Observable<VehicleLocation> devicesLocation();

    Observable<UserAgreement> userAgreement();

    Observable<ResponseBody> userAgreementAccept();

    /**
     * Takes phone then VIN, the same order as BodyActivationStart's phone and vehicle identifier.
     */
    Observable<ResponseBody> activationStart(final String phone, final String vin);

    /**
     * Read and write overloads: the first emits the allowed areas, and the second sends a list of
     * the same SettingsArea type that BodyAreas holds under Polygon.
     */
    Observable<List<SettingsArea>> areasAllowed();

    Observable<ResponseBody> areasAllowed(final List<SettingsArea> areas);

    Observable<RenderedImage> feedImage(final String itemId);

}
