/*
 * Gson deserializer for dates written as "/Date(millis±offset)/": it keeps the millisecond count
 * and its sign and drops the offset. For "/Date(1500000000000+0300)/" the inner text is
 * "1500000000000+0300", which becomes 1500000000000.
 */
package com.prisator.api.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonDateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String str = json.getAsJsonPrimitive().getAsString();
        String date_string = str.substring(6, str.length() - 2);
        // The leading sign is stripped first so the later "-" and "+" checks only find an offset.
        boolean negative = date_string.startsWith("-");
        if (date_string.startsWith("-") || date_string.startsWith("+"))
            date_string = date_string.substring(1);

        if (date_string.contains("-"))
            date_string = date_string.substring(0, date_string.indexOf("-"));

        if (date_string.contains("+"))
            date_string = date_string.substring(0, date_string.indexOf("+"));

        long l = Long.parseLong(date_string);
        if (negative)
            l = -l;

        return new Date(l);
    }
}
