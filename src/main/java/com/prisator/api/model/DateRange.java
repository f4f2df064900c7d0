package com.prisator.api.model;

import com.prisator.entity.DatePair;

/**
 * WeekChart "Period"; the keys (StartDate, EndDate) are those of DatePair.
 */
public class DateRange extends DatePair implements ModelAbstract {
}
