/*
 * Holds one calendar day as Gson fills it from the API's JSON, matching fields by name. There are
 * only getters, so instances come from parsing.
 */
package org.velvetra.e.dailymissal.model;

import java.util.List;

/**
 * One day of the liturgical calendar, as the calendar API sends it (Gson maps the field names).
 */
public class Calendar_Model {
    private String date;
    private String season;
    /**
     * Stays 0 when the JSON has no season_week.
     */
    private int season_week;
    private String weekday;
    private List<Celebration> celebrations;

    public String getDate() {
        return date;
    }

    public String getSeason() {
        return season;
    }

    public int getSeason_week() {
        return season_week;
    }

    public String getWeekday() {
        return weekday;
    }

    public List<Celebration> getCelebrations() {
        return celebrations;
    }
}
