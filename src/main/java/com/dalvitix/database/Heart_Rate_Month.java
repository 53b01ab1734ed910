/*
 * Carries one monthly average as strings. month and year have getters and setters, while avg and
 * id have only setters and are read through the public fields.
 */
package com.dalvitix.database;

public class Heart_Rate_Month {
    public String month;
    public String year;
    public String avg;
    public String id;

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

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setId(String id) {
        this.id = id;
    }
}
