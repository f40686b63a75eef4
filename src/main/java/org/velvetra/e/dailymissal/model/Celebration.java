/*
 * Read-only holder for a celebration's title, filled by Gson.
 */
package org.velvetra.e.dailymissal.model;

/**
 * A celebration of one day. The API also sends its colour and rank, which the app does not show.
 */
public class Celebration {
    private String title;

    public String getTitle() {
        return title;
    }
}
