/*
 * Checks that VibrationHelper.Tick gives the current Unity activity's vibrator one vibration of 20
 * ms, as seen through Robolectric's vibrator shadow.
 */
package com.dralerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VibrationHelperTest {

    @Test
    public void tickVibratesOnce20ms() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The vibrator field is cleared with a null target, which only a static field allows, so
        // nothing an earlier test left in it is reused with this activity.
        Field cached = VibrationHelper.class.getDeclaredField("vibrator");
        cached.setAccessible(true);
        cached.set(null, null);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        VibrationHelper.Tick();

        // Tick may vibrate after it returns, so the test polls up to 100 times, 20 ms apart (about
        // 2 s), before it asserts.
        for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++)
            Thread.sleep(20);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }
}
