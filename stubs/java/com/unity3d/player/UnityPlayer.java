// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt here): compile-only
// for the SDK, the game ships the real class. It records and prints each message the bridge sends.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * This stub only records and prints the message, whereas Unity's calls the method on the named
     * GameObject.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
