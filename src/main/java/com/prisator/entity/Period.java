/*
 * Public from and to dates with a title, with no accessors or checks.
 */
package com.prisator.entity;

import java.util.Date;

public class Period {
	
	public Date from;
    public Date to;
    public String title;
}
