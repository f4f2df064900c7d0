/*
 * Adapts the ApiRemoto interface onto the service that ServiceRemoto.getService builds once in the
 * constructor. Each method either returns that service's Observable unchanged or maps it to a
 * single field of the response, such as a list, phone or code. Loose arguments are packed into
 * small Body objects before being passed on. Time arguments become "/Date(millis)/" strings. The
 * connection values are kept in fields so that profileNew can build its own service with the same
 * settings.
 */
package com.prisator.api.server;

import com.prisator.api.model.City;
import com.prisator.api.model.Command;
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

import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Remoto API provider.
 */
class ProviderRemoto implements ApiRemoto {

    // feed scroll directions
    private static final int SCROLL_NEXT = 1;
    /**
     * feedNext sends 1 and feedPrevious sends 2 as the direction argument of feedScroll, together
     * with the route id that the scroll starts from.
     */
    private static final int SCROLL_PREVIOUS = 2;
    // API uri
    private String url;
    // client locale
    private String locale;
    // API key
    private String apiKey;
    // API user
    private String user;
    // API password
    private String password;
    // show service logs flag
    private boolean loggingEnabled;
    // API service
    private RetrofitRemoto service;

    /**
     * All values are stored before the service is built. Only profileNew reads the stored fields
     * again, when it rebuilds a service from them.
     */
    ProviderRemoto(String url, String locale, String apiKey, String user, String password, boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        this.url = url;
        this.locale = locale;
        this.apiKey = apiKey;
        this.user = user;
        this.password = password;
        // This single service instance is shared by every method except profileNew.
        service = ServiceRemoto.getService(url, locale, apiKey, user, password, loggingEnabled);
    }

    //******* Service methods *******//

    @Override
    public Observable<Settings> settings() {
        return service.settings();
    }

    @Override
    public Observable<ResponseBody> settings(Settings settings) {
        return service.settings(settings);
    }

    @Override
    public Observable<PayInfo> payInfo(String deviceId, String phone, String signature) {
        // The three values travel as one request body rather than as separate parameters.
        return service.payInfo(new BodyPayInfo(deviceId, phone, signature));
    }

    @Override
    public Observable<ResponseBody> phoneCheck(String mobilePhone) {
        return service.phoneCheck(new BodyPhoneCheck(mobilePhone));
    }

    @Override
    public Observable<ResponseBody> vinCheck(String vin) {
        return service.vinCheck(new BodyVinCheck(vin));
    }

    @Override
    public Observable<ResponseBody> pinConfirm(String pin, String phone, String vehicleId) {
        return service.pinConfirm(new BodyPinConfirm(pin, phone, vehicleId));
    }

    @Override
    public Observable<ResponseBody> activationStart(String phone, String vehicleId) {
        return service.activationStart(new BodyActivationStart(phone, vehicleId));
    }

    @Override
    public Observable<String> registrationNumber(String vin) {
        // This reuses BodyVinCheck, the same body that vinCheck sends. Only the registration
        // number is taken from the response.
        return service.registrationNumber(new BodyVinCheck(vin)).map(body -> body.getRegistrationNumber());
    }

    @Override
    public Observable<String> phoneSupport() {
        return service.phoneSupport().map(body -> body.getPhone());
    }

    @Override
    public Observable<String> phoneSupport(String prefix) {
        return service.phoneSupport(prefix).map(body -> body.getPhone());
    }

    @Override
    public Observable<Boolean> engineVerify(String vin, String lat, String lon, String acc) {
        // Position and accuracy are forwarded as strings without parsing, and the response is
        // reduced to its isEngineRunning flag.
        return service.engineVerify(vin, lat, lon, acc).map(body -> body.isEngineRunning());
    }

    @Override
    public Observable<Map<String, String>> brands() {
        // The brands, models and modif methods all unwrap the map that getList returns from the
        // response wrapper.
        return service.brands().map(body -> body.getList());
    }

    @Override
    public Observable<Map<String, String>> models(String brandId) {
        return service.models(brandId).map(body -> body.getList());
    }

    @Override
    public Observable<Map<String, String>> models(String brandId, boolean withNonHardwareSupports) {
        // This differs from the one-argument models only in forwarding the withNonHardwareSupports
        // flag to the service.
        return service.models(brandId, withNonHardwareSupports).map(body -> body.getList());
    }

    @Override
    public Observable<Map<String, String>> modif(String modelId) {
        return service.modif(modelId).map(body -> body.getList());
    }

    @Override
    public Observable<WeekChart> weekChart(String dateTime) {
        return service.weekChart(dateTime);
    }

    @Override
    public Observable<RouteChart> charts(String routeId) {
        return service.charts(routeId);
    }

    /**
     * The offset is sent as the given int, with no range check here.
     */
    @Override
    public Observable<ResponseBody> utcDiff(int utcDiff) {
        return service.utcDiff(utcDiff);
    }

    @Override
    public Observable<List<Country>> countries() {
        return service.countries().map(body -> body.getList());
    }

    @Override
    public Observable<List<City>> cities(String countryId) {
        return service.cities(countryId).map(body -> body.getList());
    }

    @Override
    public Observable<Map<String, String>> transmissionTypes() {
        return service.transmissionTypes().map(body -> body.getList());
    }

    @Override
    public Observable<String> pinByCode(String vin, String phone, String code) {
        return service.pinByCode(vin, phone, code).map(body -> body.getPin());
    }

    @Override
    public Observable<VehicleNew> vehicleNew(String vin) {
        return service.vehicleNew(vin);
    }

    @Override
    public Observable<String> profileNew(String firstName, String lastName, String phone, String email, int timeZone,
                                         String registrationNumber, String vin, String modelId, String modificationId, int transmissionType,
                                         int year, int mileage) {
        // Unlike the other methods, this builds a new service on every call. It uses the
        // getService overload that takes an extra 120000L argument, together with the stored
        // connection values. Only getCode of the response is emitted.
        return ServiceRemoto.getService(url, locale, apiKey, 120000L, user, password, loggingEnabled)
                .profileNew(new BodyNewProfile(firstName, lastName, phone, email, timeZone, registrationNumber, vin,
                        modelId, modificationId, transmissionType, year, mileage)).map(body -> body.getCode());
    }

    @Override
    public Observable<List<SettingsArea>> areasAllowed() {
        return service.areasAllowed().map(body -> body.getList());
    }

    @Override
    public Observable<ResponseBody> areasAllowed(List<SettingsArea> settingsAreas) {
        // The list is wrapped in BodyAreas instead of being sent as a bare list.
        return service.areasAllowed(new BodyAreas(settingsAreas));
    }

    @Override
    public Observable<ResponseBody> settingsSpecified(String key, Object value) {
        // Only one key-value pair is sent, rather than the whole Settings object that
        // settings(Settings) posts. The value may be any Object.
        return service.settingsSpecified(new AbstractMap.SimpleEntry<>(key, value));
    }

    @Override
    public Observable<VehicleInfo> vehicle() {
        return service.vehicle();
    }

    @Override
    public Observable<UserProfile> me() {
        return service.me();
    }

    @Override
    public Observable<ResponseBody> me(User body) {
        return service.me(body);
    }

    @Override
    public Observable<UserProfileMini> minime() {
        return service.minime();
    }

    @Override
    public Observable<Routes> feed(long millis) {
        // For example, millis 1500000000000 becomes "/Date(1500000000000)/". Locale.US keeps %d in
        // ASCII digits whatever the device's default locale is.
        return service.feed(String.format(Locale.US, "/Date(%d)/", millis));
    }

    @Override
    public Observable<Routes> feedDay(long millis) {
        // This uses the same "/Date(millis)/" format as feed, so both methods take the same kind
        // of timestamp.
        return service.feedDay(String.format(Locale.US, "/Date(%d)/", millis));
    }

    @Override
    public Observable<Routes> feedNext(String startRouteId) {
        // Paging is keyed by a route id rather than a time. The fixed direction constant selects
        // forward scrolling.
        return service.feedScroll(startRouteId, SCROLL_NEXT);
    }

    @Override
    public Observable<Routes> feedPrevious(String startRouteId) {
        // This matches feedNext except that SCROLL_PREVIOUS selects the other direction.
        return service.feedScroll(startRouteId, SCROLL_PREVIOUS);
    }

    @Override
    public Observable<FeedScore> feedScore(int scoreType, long millis) {
        // The score type is passed through, and the timestamp is formatted exactly as in feed.
        return service.feedScore(scoreType, String.format(Locale.US, "/Date(%d)/", millis));
    }

    @Override
    public Observable<ResponseBody> commands(int commandType) {
        // The int command type is wrapped twice, first in Command and then in BodyCommands, before
        // it is sent.
        return service.commands(new BodyCommands(new Command(commandType)));
    }

    @Override
    public Observable<DeviceInfo> devices() {
        return service.devices();
    }

    @Override
    public Observable<VehicleLocation> devicesLocation() {
        return service.devicesLocation();
    }

    @Override
    public Observable<ResponseBody> pinChange(String confirmationCode, String newPin, String newPinConfirm) {
        // The new PIN and its confirmation are not compared here; both are sent as given, with the
        // confirmation code.
        return service.pinChange(new BodyPinChange(confirmationCode, newPin, newPinConfirm));
    }

    @Override
    public Observable<ResponseBody> pushSubscribe(int platform, String bundleId, String token) {
        // Subscribing needs the platform, the bundle id and the token, all packed into one body.
        return service.pushSubscribe(new BodyPushSubscribe(platform, bundleId, token));
    }

    @Override
    public Observable<ResponseBody> pushUnsubscribe(int platform, String token) {
        // Unsubscribing sends only the platform and the token, without a bundle id.
        return service.pushUnsubscribe(new BodyPushUnsubscribe(platform, token));
    }

    @Override
    public Observable<List<String>> accounts() {
        // The list of strings is unwrapped from the response wrapper.
        return service.accounts().map(body -> body.getList());
    }

    @Override
    public Observable<ResponseBody> accountsAdd(String phone) {
        // accountsAdd and accountsDelete both send the same BodyAccount shape, holding one phone
        // number.
        return service.accountsAdd(new BodyAccount(phone));
    }

    @Override
    public Observable<ResponseBody> accountsDelete(String phone) {
        return service.accountsDelete(new BodyAccount(phone));
    }

    @Override
    public Observable<ScheduleInfo> schedule() {
        return service.schedule();
    }

    @Override
    public Observable<ResponseBody> schedule(ScheduleInfo scheduleInfo) {
        return service.schedule(scheduleInfo);
    }

    @Override
    public Observable<StatisticsMileage> mileageHistory() {
        return service.mileageHistory();
    }

    @Override
    public Observable<RenderedImage> feedImage(String id) {
        return service.feedImage(id);
    }

    @Override
    public Observable<PushEventInfo> eventInfo(String eventId) {
        return service.eventInfo(eventId);
    }

    @Override
    public Observable<List<WayPoint>> route(String routeId) {
        // Only the list of way points is emitted, not the wrapper around it.
        return service.route(routeId).map(body -> body.getList());
    }

    @Override
    public Observable<List<SpecialItem>> specials() {
        return service.specials().map(body -> body.getList());
    }

    @Override
    public Observable<SpecialItem> specials(String id) {
        return service.specials(id);
    }

    @Override
    public Observable<String> motiMessage() {
        // The whole raw body is read into a string. An IOException from string() inside map
        // reaches the subscriber as an onError.
        return service.motiMessage().map(responseBody -> responseBody.string());
    }

    @Override
    public Observable<UserAgreement> userAgreement() {
        return service.userAgreement();
    }

    @Override
    public Observable<ResponseBody> userAgreementAccept() {
        // No body is sent; the call alone records acceptance.
        return service.userAgreementAccept();
    }

}
