/* Stand-in for the AppLovin SDK (com.applovin): only the members this project calls; see README. */
package com.applovin.sdk;

/** An ad handed to the listeners; it carries nothing the project reads. */
public interface AppLovinAd {
}
