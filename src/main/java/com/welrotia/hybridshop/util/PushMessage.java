/*
 * Holds the text fields of one stored message, which never change, plus one mutable flag that the
 * list screen sets while grouping rows by day.
 */
package com.welrotia.hybridshop.util;

/**
 * One stored push message. The date reads "yyyy-MM-dd HH:mm:ss"; showHeader is "y" on the row that
 * carries its day's header in the list, "n" otherwise.
 */
public class PushMessage {

    private final String title;
    private final String message;
    private final String link;
    private final String imageUrl;
    private final String date;
    /**
     * Starts at "n", so a row shows no day header until the list marks it.
     */
    private String showHeader = "n";

    public PushMessage(String title, String message, String link, String imageUrl, String date) {
        this.title = title;
        this.message = message;
        this.link = link;
        this.imageUrl = imageUrl;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public String getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(String showHeader) {
        this.showHeader = showHeader;
    }
}
