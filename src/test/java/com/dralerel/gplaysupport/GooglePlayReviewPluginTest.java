/*
 * Checks that GooglePlayReviewPlugin launches a review flow only for the review id that
 * RequestReview stored, reading its replies from log lines tagged Unity.
 */
package com.dralerel.gplaysupport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayReviewPluginTest {

	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		ShadowLog.clear();
		return messages;
	}

	@Test
	public void reviewFlowLaunchesOnlyForTheStoredReview() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the static mInstance gives a new plug-in with no review stored.
		Field instance = GooglePlayReviewPlugin.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		GooglePlayReviewPlugin plugin = GooglePlayReviewPlugin.GetInstance();
		plugin.SetUnityReceiverObject("Game");

		plugin.RequestReview("r1");
		assertEquals(Arrays.asList("Game.onCallbackId(r1)"), unity());

		// r0 was never requested, so this launch sends the game nothing, not even its callback id.
		plugin.LaunchReviewFlow("c0", "r0");
		assertEquals(0, unity().size());

		// With the stored id r1, the flow launches and the launch's callback id c1 is echoed.
		plugin.LaunchReviewFlow("c1", "r1");
		assertEquals(Arrays.asList("Game.onCallbackId(c1)"), unity());
	}
}
