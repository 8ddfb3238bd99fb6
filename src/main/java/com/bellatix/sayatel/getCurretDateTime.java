package com.bellatix.sayatel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the forms the screens and CallReceiver compare.
 */
public class getCurretDateTime {

    /**
     * "2030-01-31" gives "31-01-2030"; a text that is not a yyyy-MM-dd date gives "".
     */
    public static String parseDateyyyymmddToddMMyyyy(String date) {
        try {
            // Parsing reads only the leading date and is lenient. "2099-01-31T00:00:00" gives
            // "31-01-2099", and "2030-02-30" gives "02-03-2030".
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(parsed);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Today as "12-Dec-2026", the form CallReceiver builds from Date.toString().
     */
    public static String getcurrentdateddmmmyy() {
        // Locale.US keeps the month in English, for example "Dec", whatever the phone's language.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
    }

    /**
     * Now as "dd-MM-yyyy HH:mm:ss", the form DBHelper.getMessageSend splits at the space.
     */
    public static String getcurrentdatetimeddmmyy() {
        // HH is the 24-hour clock, for example "31-01-2030 14:05:09".
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
    }
}
