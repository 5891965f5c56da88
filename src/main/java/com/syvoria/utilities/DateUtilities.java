package com.syvoria.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes and reads them: ISO-8601 in UTC without a zone suffix, for example
 * "2015-03-02T10:15:07".
 */
public final class DateUtilities {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DateUtilities() {
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat createServerDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * Null, empty or unparseable strings give null; unset dates (e.g. AcceptedOn, SentOn) come as
     * null. Anything after the seconds, such as fractions or a "Z", is ignored.
     */
    public static Date stringDateToDate(String dateString) {
        if (dateString == null || dateString.length() == 0) {
            return null;
        }

        try {
            return createServerDateFormat().parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The inverse of stringDateToDate; null gives null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }

        return createServerDateFormat().format(date);
    }

    /**
     * Shifts a local date-time by the default time zone's offset at that moment, giving the date
     * whose local wall-clock reading is the UTC time of the given date.
     */
    public static Date GetUTCDateAsDate(Date date) {
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }
}
