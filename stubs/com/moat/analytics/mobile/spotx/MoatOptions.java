// Stand-in for the Moat analytics SDK (ad viewability measurement): start options.
package com.moat.analytics.mobile.spotx;

public class MoatOptions {
}
