/*
 * Gson deserializer that turns a "/Date(ms±offset)/" string into a java.util.Date built only from
 * the milliseconds, dropping any offset.
 */
package com.prisator.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonDateDeserializer implements JsonDeserializer<Date> {
    /**
     * Example: "/Date(1000+0200)/" becomes "1000+0200", then "1000", then Date(1000). A leading
     * minus is kept, so times before the epoch parse as negative milliseconds.
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonText = json.getAsJsonPrimitive().getAsString();
        // Strips the "/Date(" prefix and ")/" suffix, then any offset part
        String date_string = jsonText.substring(6, jsonText.length() - 2);
        String sign = "";
        // The sign is removed first so the later '-' search finds only an offset separator, and it
        // is put back before parsing.
        if (date_string.startsWith("-") || date_string.startsWith("+")) {
            sign = date_string.substring(0, 1);
            date_string = date_string.substring(1);
        }
        if(date_string.contains("-")){
            date_string = date_string.substring(0, date_string.indexOf("-"));
        }
        if(date_string.contains("+")){
            date_string = date_string.substring(0, date_string.indexOf("+"));
        }
        long timeinmills = Long.parseLong(sign + date_string);
        return new Date(timeinmills) ;
    }
}
