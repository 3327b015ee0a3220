/* Stand-in for the Unity engine (com.unity3d.player): only the members this project calls; see README. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the messages the Java side sends to Unity GameObjects. */
public final class UnityPlayer {

    /** Every message sent, in order, as {gameObject, method, argument}. Tests read and clear it. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        System.out.println("UnitySendMessage: " + gameObject + "." + method + "(" + arg + ")");
        messages.add(new String[]{gameObject, method, arg});
    }
}
