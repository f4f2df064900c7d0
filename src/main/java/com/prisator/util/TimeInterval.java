/*
 * Lists fixed time spans from 30 seconds to one day, each holding its length in milliseconds.
 */
package com.prisator.util;

public enum TimeInterval {
    HALF_MINUTE(30000), MINUTE(60000), FIVE_MINUTES(300000), TEN_MINUTES(600000), FIFTEEN_MINUTES(900000), THIRTY_MINUTES(
	    1800000), HOUR(3600000), DAY(86400000);

    /**
     * For example, FIVE_MINUTES is 5 × 60 × 1000 = 300000.
     */
    public final long duration;

    private TimeInterval(long duration) {
	this.duration = duration;
    }
}
