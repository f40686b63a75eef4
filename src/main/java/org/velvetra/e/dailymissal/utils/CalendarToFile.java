/*
 * Maps a calendar entry to the path of a bundled HTML page in the app assets. getURL picks a
 * seasonal page from the season name, week of season, capitalised weekday and date; getFeastURL
 * picks a fixed-date feast page from month and day alone. Both return an empty string when no page
 * applies, so callers can test for that. getURL reads the model given to the constructor, while
 * getFeastURL uses its own argument and works with either constructor.
 */
package org.velvetra.e.dailymissal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.velvetra.e.dailymissal.model.Calendar_Model;

public class CalendarToFile {
    /**
     * Model read by getURL; the no-argument constructor leaves it null.
     */
    Calendar_Model cal;

    public CalendarToFile() {

    }

    public CalendarToFile(Calendar_Model calendarModel) {
        this.cal = calendarModel;
    }

    public String getURL(){
        String url = "";
        String season = cal.getSeason();
        int week = cal.getSeason_week();
        String d = cal.getWeekday();
        // Capitalises the first letter to match the asset names, e.g. "monday" becomes "Monday";
        // the weekday must be non-empty.
        String day = d.substring(0, 1).toUpperCase() + d.substring(1);
        //Determines the date of the current day
        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try
        {
            // If the date does not parse, mCal keeps the current time, so day and month below come
            // from today.
            mCal.setTime(sdf.parse(cal.getDate()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        int mDay = mCal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so one is added to get 1 for January.
        int mMonth = mCal.get(Calendar.MONTH) + 1;

        switch (season) {
            case "advent":
                // Days 17 to 24 use dated pages whatever the week, e.g. day 18 gives "Advent Dec
                // 18.htm"; other Advent days use week and day, e.g. week 2 Monday gives "Advent 2
                // Monday.htm".
                if(mDay >= 17 && mDay <= 24){
                    url = "file:///android_asset/Missal/Advent Dec "+mDay+".htm";
                }else{
                    url = "file:///android_asset/Missal/Advent "+week+" "+day+".htm";
                }
                break;
            case "christmas":
                // Day 25 is tested first, so it wins over any week value. Week 1 uses the first
                // two letters of the weekday, e.g. "Tuesday" gives "Xmas Tu after Ep.htm". A
                // Christmas day matching no branch leaves url empty.
                if (mDay == 25){
                    url = "file:///android_asset/Missal/Christmas.htm";
                }else if(week == 1){
                    //the days are afterEpiphany
                    url = "file:///android_asset/Missal/Xmas "+day.substring(0,2)+
                            " after Ep.htm";
                } else if (week == 2 && day.equals("Sunday")) {
                    url = "file:///android_asset/Missal/Xmas 2nd Su after.htm";
                } else if(mMonth == 1 && mDay <=7){
                    //January
                    url = "file:///android_asset/Missal/Xmas "+mDay+" Jan.htm";
                }
                break;
            case "lent":
                url = "file:///android_asset/Missal/Lent "+week+" "+day+".htm";
                break;
            case "easter":
                // Easter Sunday has its own page; the rest of week 1 is named by day alone, e.g.
                // "Easter Monday.htm", and later weeks by week and day.
                if (week == 1 && day.equals("Sunday")) {
                    //Easter Sunday
                    url = "file:///android_asset/Missal/Easter Sunday Day.htm";
                }else if (week == 1) {
                    //normal week1
                    url = "file:///android_asset/Missal/Easter "+day+".htm";
                }else{
                    url = "file:///android_asset/Missal/Easter "+week+" "+day+".htm";
                }
                break;
            case "ordinary":
                // Weeks above 34 leave url empty.
                if(week <= 34){
                    url = "file:///android_asset/Missal/"+week+" "+day+".htm";
                }
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    public String getFeastURL(Calendar_Model calendarModel){
        String url = "";
        String season = calendarModel.getSeason();
        int week = calendarModel.getSeason_week();
        String d = calendarModel.getWeekday();
        String day = d.substring(0, 1).toUpperCase() + d.substring(1);
        //Determines the date of the current day
        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try
        {
            mCal.setTime(sdf.parse(calendarModel.getDate()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        int mDay = mCal.get(Calendar.DAY_OF_MONTH);
        int mMonth = mCal.get(Calendar.MONTH) + 1;
        // Each month lists the days that have a feast page, and any other day leaves url empty.
        // The name prefix varies by month, e.g. "April" and "June" spelled out but "Sept" for
        // September.
        switch (mMonth){
            case 1:
                //January
                if(mDay == 1 || mDay == 3 || mDay == 13 || mDay == 17 || mDay == 20
                        || mDay == 24 || mDay == 25 || mDay == 26) {
                    url = "file:///android_asset/Missal/Jan " + mDay + ".htm";
                }
                break;
            case 2:
                //February
                if(mDay == 2 || mDay == 22 ){
                    url = "file:///android_asset/Missal/Feb "+mDay+".htm";
                }
                // Day 8 uses the long "February" name while 2 and 22 use "Feb"; the two tests can
                // never both match.
                if(mDay == 8 ){
                    url = "file:///android_asset/Missal/February "+mDay+".htm";
                }
                break;
            case 3:
                //Mar
                if(mDay == 17 || mDay == 19 || mDay == 25 ){
                    url = "file:///android_asset/Missal/Mar "+ mDay +".htm";
                }
                // Same split for March: day 23 uses "March", the others "Mar".
                if(mDay == 23 ){
                    url = "file:///android_asset/Missal/March "+mDay+".htm";
                }
                break;
            case 4:
                //April
                if(mDay == 4 || mDay == 24 || mDay == 25 || mDay == 28 || mDay == 29 || mDay == 30 ){
                    url = "file:///android_asset/Missal/April "+mDay+".htm";
                }
                break;
            case 5:
                //May
                if(mDay == 1 || mDay == 3 || mDay == 14 || mDay == 18 || mDay == 22
                        || mDay == 24 || mDay == 29 || mDay == 31 ){
                    url = "file:///android_asset/Missal/May "+mDay+".htm";
                }
                break;
            case 6:
                //June
                if(mDay == 3 || mDay == 5 || mDay == 11 || mDay == 24 || mDay == 26
                        || mDay == 29 ){
                    url = "file:///android_asset/Missal/June "+mDay+".htm";
                }
                break;
            case 7:
                //July
                if(mDay == 3 || mDay == 22 || mDay == 25 || mDay == 26 || mDay == 29 ){
                    url = "file:///android_asset/Missal/July "+mDay+".htm";
                }
                break;
            case 8:
                //August
                if(mDay == 4 || mDay == 6 || mDay == 10 || mDay == 14 || mDay == 15 || mDay == 21
                        || mDay == 22 || mDay == 24 || mDay == 28 || mDay == 29 ){
                    url = "file:///android_asset/Missal/August "+mDay+".htm";
                }
                break;
            case 9:
                //September
                if(mDay == 8 || mDay == 14 || mDay == 15 || mDay == 21 || mDay == 29 || mDay == 30 ){
                    url = "file:///android_asset/Missal/Sept "+mDay+".htm";
                }
                break;
            case 10:
                //October
                if(mDay == 1 || mDay == 2 || mDay == 7 || mDay == 18 || mDay == 28 ){
                    url = "file:///android_asset/Missal/Oct "+mDay+".htm";
                }
                break;
            case 11:
                //November
                if(mDay == 1 || mDay == 2 || mDay == 4 || mDay == 9 || mDay == 18 || mDay == 21
                        || mDay == 24 || mDay ==30 ){
                    // November and December pages come from the "Various days" folder, not
                    // "Missal".
                    url = "file:///android_asset/Various days/Nov "+mDay+".htm";
                }
                break;
            case 12:
                //December
                if(mDay == 6 || mDay == 8 || mDay == 25 || mDay == 26 || mDay == 27
                        || mDay == 28 || mDay == 29 || mDay ==30 || mDay == 31 ){
                    url = "file:///android_asset/Various days/Dec "+mDay+".htm";
                }
                break;
            default:
                url = "";
        }
        return url;
    }
}
