/*
 * Reading-storage operations, implemented by DBHandler: insert, list all, fetch by date, check a
 * year, clear.
 */
package org.velvetra.e.dailymissal.database;

import java.util.ArrayList;

import org.velvetra.e.dailymissal.model.Reading;

public interface ReadingListener {
    void addReading(Reading reading);

    ArrayList<Reading> getAllReadings();

    Reading getCurrentReading(String date);

    boolean checkYear(String year);

    void clear();
}
