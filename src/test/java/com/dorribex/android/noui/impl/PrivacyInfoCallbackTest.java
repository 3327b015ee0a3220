/*
 * Checks both outcomes of PrivacyInfoCallback. A success object is stored on the plugin as the
 * same instance and gets the player's password flag. A server error leaves a non-null info on the
 * plugin with the flag false.
 */
package com.dorribex.android.noui.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.s1.lib.internal.ServerError;

import org.junit.Test;

public class PrivacyInfoCallbackTest {

    @Test
    public void privacyInfoTakesThePlayersPasswordFlagOrABlankOnError() {
        UserLoginPlugin plugin = new UserLoginPlugin();
        Player player = new Player();
        player.has_password = true;
        PrivacyInfoCallback callback = new PrivacyInfoCallback(plugin, player);

        PrivacyInfo info = new PrivacyInfo();
        // The cast makes the call resolve to the overload that takes an Object.
        callback.a((Object) info);
        assertSame(info, plugin.privacyInfo);
        assertTrue(info.has_password);

        callback.a(new ServerError());
        assertNotNull(plugin.privacyInfo);
        assertFalse(plugin.privacyInfo.has_password);
    }
}
