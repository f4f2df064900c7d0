/*
 * Mutable pair of a date and an int value; the no-argument constructor leaves the date null and
 * the value zero, and the two-argument one sets both.
 */
package com.prisator.entity;

import java.io.Serializable;
import java.util.Date;

public class DateValuePair implements Serializable{
		private Date Date;
		private int Value;
		public DateValuePair(){
		}
		public DateValuePair(Date date, int value) {
			Date = date;
			this.Value = value;
		}
		
		public Date getDate() {
			return Date;
		}
		public int getValue() {
			return Value;
		}

		public void setDate(Date date) {
			Date = date;
		}
		public void setValue(int value) {
			this.Value = value;
		}
}
