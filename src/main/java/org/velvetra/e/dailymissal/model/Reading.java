/*
 * Mutable bean carrying one day's season, week, weekday and date between the calendar answers and
 * the readings store.
 */
package org.velvetra.e.dailymissal.model;

/**
 * A stored day of the readings store: its season, week of the season, weekday and date (yyyy-MM-dd).
 */
public class Reading {
    private String season;
    /**
     * Taken from the API's season_week, so 3 means the third week of the season.
     */
    private int week;
    private String weekday;
    private String date;

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
