// Stand-in for the Unity engine's UnityPlayer (the engine itself is not rebuilt): it holds the
// game's current activity and writes each message sent to the game to android.util.Log under the
// tag "Unity" as object.method(text), where the example and the tests read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
