/*
 * Handles the outcome of a server call for a player's privacy info and stores it in the plugin's
 * privacyInfo field. On success it keeps the returned object with has_password taken from the
 * Player given at construction. On error it stores an empty PrivacyInfo instead.
 */
package com.dorribex.android.noui.impl;

import android.util.Log;

import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.s1.lib.internal.ServerError;

final class PrivacyInfoCallback implements com.s1.lib.internal.p {
    final UserLoginPlugin plugin;
    final Player player;

    PrivacyInfoCallback(UserLoginPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    /**
     * result is cast to PrivacyInfo, and has_password is then overwritten with the player's value.
     */
    public final void a(Object result) {
        // Logging happens only when this static flag is true.
        if(com.s1.lib.config.a.a)
        {
            Log.i("LD_UserLoginPlugin", "Privacy info are got.");
        }
        // The result must be a PrivacyInfo, or the cast throws ClassCastException.
        plugin.privacyInfo = (PrivacyInfo)result;
        plugin.privacyInfo.has_password = player.has_password;
    }

    public final void a(ServerError servererror) {
        // The failure path replaces any earlier value, so privacyInfo is not left null here.
        plugin.privacyInfo = new PrivacyInfo();
        String message = "Get Privacy info error." + servererror.toString();
        if(com.s1.lib.config.a.a) {
            Log.e("LD_UserLoginPlugin", message);
        }
    }
}
