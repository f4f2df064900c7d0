/*
 * Pairs a bar value with a bar color, both boxed Integers that may be null and have no setters
 * after construction.
 */
package com.prisator.entity;

public class BarItem {

    private Integer barValue;
    private Integer barColor;


    public BarItem(Integer barValue, Integer barColor)
    {
        this.barValue = barValue;
        this.barColor = barColor;
    }


    public Integer getBarColor() {

        return barColor;
    }


    public Integer getBarValue() {

        return barValue;
    }
}
