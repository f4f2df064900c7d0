/*
 * A single-method callback whose OnBarClick passes a Date and an int.
 */
package com.prisator.helpers;

import java.util.Date;

public interface StatisticListener {
    void OnBarClick(Date date, int number);
}
