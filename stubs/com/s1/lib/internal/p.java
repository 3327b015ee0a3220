/* Stand-in for the s1 SDK internals (com.s1.lib): only the members this project calls; see README. */
package com.s1.lib.internal;

/** Request callback: a(Object) on success, a(ServerError) on failure. */
public interface p {
    void a(Object result);

    void a(ServerError error);
}
