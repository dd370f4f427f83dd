/*
 * Plays a short haptic tick for Unity: the first call fetches the vibrator from Unity's current
 * activity and builds a 20 ms default-amplitude effect, which each call then replays.
 */
package com.dralerel;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class VibrationHelper {
    private static Vibrator vibrator;
    private static VibrationEffect vibEffect;

    public static void Tick() {
        if (vibrator == null){
            vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibEffect = VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE);
        }
        // Vibration runs on a fresh thread per tick, and any failure there is discarded rather
        // than reaching the caller.
        new Thread(new Runnable() {
            public void run() {
                    try {
                        vibrator.vibrate(vibEffect);
                    }
                    catch(Throwable ignored) {}
            }
        }).start();
    }
}
