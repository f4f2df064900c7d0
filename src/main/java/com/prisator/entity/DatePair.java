/*
 * Keeps a start and an end Date behind plain accessors, and orders, compares and hashes pairs by
 * both dates, start first. Equal pairs therefore also compare as 0 and hash alike, which a sorted
 * or hashed map needs.
 */
package com.prisator.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A period from StartDate to EndDate. Ordered by start date, then end date, so it can key a sorted
 * map.
 */
public class DatePair implements Serializable, Comparable<DatePair> {

    private Date StartDate;
    private Date EndDate;

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    @Override
    public int compareTo(DatePair other) {
        // Both dates of both pairs must be set, or this throws NullPointerException. The start
        // dates decide, and the end dates only break a tie: two pairs starting on the same day
        // sort by which one ends first.
        int result = StartDate.compareTo(other.StartDate);
        return result != 0 ? result : EndDate.compareTo(other.EndDate);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DatePair)) {
            return false;
        }
        DatePair other = (DatePair) o;
        return StartDate.equals(other.StartDate) && EndDate.equals(other.EndDate);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so pairs that are equal get equal hashes.
        return 31 * StartDate.hashCode() + EndDate.hashCode();
    }

    @Override
    public String toString() {
        return "DatePair [StartDate=" + StartDate + ", EndDate=" + EndDate + "]";
    }
}
