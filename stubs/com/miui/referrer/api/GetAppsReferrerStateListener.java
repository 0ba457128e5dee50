package com.miui.referrer.api;

/** Stand-in for a vendor install-referrer listener that AppsFlyer's init looks up by name; it is not served. */
public interface GetAppsReferrerStateListener {
}
