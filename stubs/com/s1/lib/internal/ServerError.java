/* Stand-in for the s1 SDK internals (com.s1.lib): only the members this project calls; see README. */
package com.s1.lib.internal;

/** A failed server request; callers only print it. */
public class ServerError {
}
