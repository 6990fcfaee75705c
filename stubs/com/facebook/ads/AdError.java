// Stand-in for the ad service's SDK (no ad network here): what the app's fragments call, no more.
package com.facebook.ads;

public class AdError {
}
