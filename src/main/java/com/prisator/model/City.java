/*
 * Holds one city parsed from a JSON object with Name and UtcDiff, stored with the name as its
 * primary key. setCountry links it to a country, writing the country's id to the country column.
 * The Country object itself is kept only in memory.
 */
package com.prisator.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prisator.util.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class City {
    static final String COLUMN_COUNTRY_ID = "country";
    
    /**
     * The name is the key, so two cities with the same name share one row.
     */
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private int utcDiff;
    /**
     * Filled only by setCountry; the country field below is not stored.
     */
    @DatabaseField(columnName = COLUMN_COUNTRY_ID)
    private String countryId;

    private Country country;

    City() { // ORMLite needs a no-arg constructor
    }

    City(JSONObject json) throws JSONException {
        this.name = ParseUtils.objToStr(json.get("Name"));
        this.utcDiff = ParseUtils.objToInt(json.get("UtcDiff"));
    }

    void setCountry(Country country) {
        this.countryId = country.getId();
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public int getUtcDiff() {
        return utcDiff;
    }

    @Override
    public String toString() {
        return name;
    }
}
