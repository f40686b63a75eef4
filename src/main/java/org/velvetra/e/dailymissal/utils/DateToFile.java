/*
 * Keeps one Date given to the constructor, from which getURL formats the full weekday name in the
 * device locale; the no-argument constructor leaves the date null.
 */
package org.velvetra.e.dailymissal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateToFile {
    Date date;

    public DateToFile() {
    }

    public DateToFile(Date date) {
        this.date = date;
    }

    public String getURL() {
        String url = "";
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        String dayOfWeek = dayFormat.format(date);

        return url;
    }
}
