/*
 * A data holder with one public boolean flag, has_password, which defaults to false.
 */
package com.dorribex.android.noui.bean;

public class Player {
    public boolean has_password;
}
