/* Stand-in for the s1 SDK internals (com.s1.lib): only the members this project calls; see README. */
package com.s1.lib.config;

/** SDK config; a is the debug-log flag (off). */
public class a {
    public static boolean a = false;
}
