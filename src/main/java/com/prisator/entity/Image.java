/*
 * Holds a Url string and an AcpectRatio double, each with a plain getter and setter.
 */
package com.prisator.entity;

public class Image {
	
	String Url;
	double AcpectRatio;
	
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public double getAcpectRatio() {
		return AcpectRatio;
	}
	public void setAcpectRatio(double acpectRatio) {
		AcpectRatio = acpectRatio;
	}
	
}
