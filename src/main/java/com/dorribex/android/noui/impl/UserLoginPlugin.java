/*
 * Holds a package-private PrivacyInfo reference, which stays null until something assigns it.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.PrivacyInfo;

public class UserLoginPlugin {
    PrivacyInfo privacyInfo;
}
