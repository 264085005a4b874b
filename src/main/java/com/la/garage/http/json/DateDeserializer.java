/*
 * Turns one JSON value into a Date. A JSON null, object or array gives null; otherwise the trimmed
 * text is tried as a long and then handed to DateTimeUtil.convertDateByStr.
 */
package com.la.garage.http.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.la.garage.util.DateTimeUtil;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads a date sent as epoch milliseconds (number or numeric string) or as
 * "yyyy-MM-dd HH:mm:ss". Empty or unreadable values give null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || !json.isJsonPrimitive()) {
            return null;
        }
        String str = json.getAsString().trim();
        if (str.length() == 0) {
            return null;
        }
        try {
            // A purely numeric string becomes milliseconds since the epoch. Text with dashes,
            // colons or spaces throws NumberFormatException and takes the fallback.
            return new Date(Long.parseLong(str));
        } catch (NumberFormatException e) {
            return DateTimeUtil.convertDateByStr(str);
        }
    }
}
