/*
 * Holds one latitude and longitude pair, fixed at construction and read through two getters.
 */
package com.zenroria.newagency.activity;

/**
 * 经纬度
 */
public class MyLocation {

	private double latitude = 0.0;

	private double longitude = 0.0;

	public MyLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
