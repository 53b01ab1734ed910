/*
 * Holds one heart-rate record as plain string fields, with a getter and setter for each field
 * except sync, which has only a setter. Every value, including the beat count, date and time, is
 * text, and nothing checks its type or range.
 */
package com.dalvitix.database;

public class Heart_Rate {
    /**
     * The fields are public as well as wrapped by accessors, so code can bypass the setters; both
     * routes reach the same field.
     */
    public String id;
    public String heart_beat;
    public String type;
    public String date;
    public String time;
    public String feel;
    public String note;
    /**
     * sync can be set but has no getter, so it can only be read through the public field.
     */
    public String sync;
    public String month;
    public String year;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeart_beat() {
        return heart_beat;
    }

    public void setHeart_beat(String heart_beat) {
        this.heart_beat = heart_beat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFeel() {
        return feel;
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
