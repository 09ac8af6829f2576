// Stand-in for the ad service's AdRequest: there is no ad service here, so a request carries nothing.
package com.google.ads;

public class AdRequest {
}
