/*
 * Holds an image URL and its aspect ratio as a plain mutable pair with getters and setters.
 */
package com.prisator.entity;

public class Thumbnail {
	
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
