/*
 * Turns coordinates into a formatted address, a city name or a LocalAddress, and parses "lat,lng"
 * text into a Location. The three public factories each build an Observable whose subscribe step
 * calls the emitter-aware wrapper, which calls the synchronized lookup. The lookup first checks a
 * SQLite table of raw geocoder JSON keyed by the coordinate text. On a miss it makes a blocking
 * HTTP call, parses the body with Gson and stores only OK responses. Because the work runs inside
 * subscribe, the network and database calls block whichever thread subscribes.
 */
package com.prisator.api.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.api.database.RemotoDatabase;
import com.prisator.api.model.Address;
import com.prisator.api.model.AddressComponent;
import com.prisator.api.model.AddressResult;
import com.prisator.api.model.GeocoderResponse;
import com.prisator.api.model.LocalAddress;
import com.prisator.api.model.Location;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeoUtil {
    public static final double ZOOM_POINT_DEFAULT = 15.0d;
    /**
     * Placeholders are lat (%1$f), lng (%2$f) and language (%3$s); %f prints six decimals, e.g.
     * 55.75 becomes 55.750000.
     */
    private static final String GOOGLE_MAPS_API_GEOCODE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=%3$s";

    /**
     * Splits at the first comma, so " 55.75, 37.62" gives lat 55.75 and lng 37.62; with no comma
     * indexOf returns -1 and substring throws, and non-numeric parts throw NumberFormatException.
     */
    public static Location getLocation(String geo) {
        int index = geo.indexOf(",");
        String lat = geo.substring(0, index).trim();
        String lng = geo.substring(index + 1).trim();
        return new Location(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    /**
     * Synchronized, so lookups from different threads run one at a time, including the cache
     * check, the HTTP call and the insert.
     */
    private static synchronized AddressResult positionToAddress(double lat, double lng) {
        AddressResult addressResult = new AddressResult();

        // The cache key is the exact Double.toString text, e.g. "55.75,37.62", with no rounding,
        // so a point that differs in any digit misses the cache.
        String location = Double.toString(lat) + "," + Double.toString(lng);
        GeocoderResponse geocoderResponse = new GeocoderResponse();
        SQLiteDatabase dbr = RemotoDatabase.getInstance().getDatabaseOpenHelper().getReadableDatabase();
        Cursor cursor = geocoderResponse.query(dbr, "location = ?", new String[]{location});
        // The cursor is closed on both branches before anything else can throw, and a cached row
        // is parsed back into the same AddressResult shape as a fresh response.
        if (cursor.moveToFirst()) {
            geocoderResponse.read(cursor);
            addressResult = new Gson().fromJson(geocoderResponse.getResponse(), AddressResult.class);
            cursor.close();
        }
        else {
            cursor.close();
            try {
                // Locale.US keeps '.' as the decimal separator in the URL whatever the device
                // locale; only the language parameter follows the device.
                String url = String.format(Locale.US, RemotoBuildConfiguration.serverUrl(GOOGLE_MAPS_API_GEOCODE),
                        lat, lng, Locale.getDefault().getLanguage());

                Request request = new Request.Builder().url(url).build();
                Response response = new OkHttpClient().newCall(request).execute();

                geocoderResponse.setLocation(location);
                geocoderResponse.setResponse(response.body().string());
                addressResult = new Gson().fromJson(geocoderResponse.getResponse(), AddressResult.class);

                // Non-OK responses are returned but not stored, so the next call for that point
                // queries the server again; CONFLICT_IGNORE keeps any existing row instead of
                // failing on a duplicate key.
                if (addressResult.isOk()) {
                    SQLiteDatabase dbw = RemotoDatabase.getInstance().getDatabaseOpenHelper().getWritableDatabase();
                    dbw.insertWithOnConflict("GeocoderResponse", null, geocoderResponse.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                }
            } catch (Exception e) {
                // Wrapping every failure, including IO and parse errors, as RuntimeException lets
                // the wrapper below catch it with one clause.
                throw new RuntimeException(e);
            }
        }

        return addressResult;
    }

    /**
     * The lookup's result, or null once its error has gone to the subscriber. tryOnError: a caller
     * that has already disposed gets no undeliverable-error crash.
     */
    private static AddressResult positionToAddress(ObservableEmitter<?> subscriber, double lat, double lng) {
        try {
            return positionToAddress(lat, lng);
        } catch (RuntimeException e) {
            subscriber.tryOnError(e);
            return null;
        }
    }

    /**
     * Emits the first result's formatted address, or "" when the status is not OK or there are no
     * results, then completes.
     */
    public static Observable<String> positionToAddressString(final double lat, final double lng) {
        return Observable.create(subscriber -> {

            String addressString = "";
            AddressResult addressResult = positionToAddress(subscriber, lat, lng);
            // Null means the error was already passed to tryOnError, so neither onNext nor
            // onComplete may follow.
            if (addressResult == null) return;
            if (addressResult.isOk()) {
                if (addressResult.results.length > 0) {
                    addressString = addressResult.results[0].formattedAddress;
                }
            }

            subscriber.onNext(addressString);
            subscriber.onComplete();
        });
    }

    /**
     * Fills the address from the first result and the region from the fourth, each only when that
     * index exists; with fewer results those fields keep their defaults.
     */
    public static Observable<LocalAddress> positionToLocalAddress(final double lat, final double lng) {
        return Observable.create(subscriber -> {
            LocalAddress localAddress = new LocalAddress();
            AddressResult addressResult = positionToAddress(subscriber, lat, lng);
            if (addressResult == null) return;
            if (addressResult.isOk()) {
                if (addressResult.results.length > 0) {
                    localAddress.setAddress(addressResult.results[0].formattedAddress);
                }
                if (addressResult.results.length > 3) {
                    localAddress.setRegion(addressResult.results[3].formattedAddress);
                }
            }

            subscriber.onNext(localAddress);
            subscriber.onComplete();
        });
    }

    /**
     * Scans results, then their components, in order; the first component typed "locality" gives
     * the city, and isBreak stops the two outer loops too. Emits "" if none matches or the status
     * is not OK.
     */
    public static Observable<String> positionToCity(final double lat, final double lng) {
        return Observable.create(subscriber -> {
            String city = "";
            AddressResult addressResult = positionToAddress(subscriber, lat, lng);
            if (addressResult == null) return;
            if (addressResult.isOk()) {
                boolean isBreak = false;
                for (Address address : addressResult.results) {
                    if (isBreak) break;
                    for (AddressComponent addressComponent : address.addressComponents) {
                        if (isBreak) break;
                        for (String type : addressComponent.types) {
                            if ("locality".equals(type)) {
                                city = addressComponent.longName;
                                isBreak = true;
                                break;
                            }
                        }
                    }
                }
            }

            subscriber.onNext(city);
            subscriber.onComplete();
        });
    }
}
