// Stand-in for the ad service's AdSize: there is no ad service here. Only the size the app asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
