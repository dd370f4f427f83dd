/*
 * Wraps the Play in-app review flow for Unity in two steps. RequestReview fetches a ReviewInfo and
 * stores it under the caller's review id, and LaunchReviewFlow shows it only when given that same
 * id. Both steps answer through "onCallbackId", but a failed request only logs and sends nothing.
 * The constructor reads UnityPlayer.currentActivity, so the first GetInstance needs a live
 * activity.
 */
package com.dralerel.gplaysupport;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GooglePlayReviewPlugin {
	private static GooglePlayReviewPlugin mInstance;
	private String mUnityReceiverObject;

	public static GooglePlayReviewPlugin GetInstance() {
		if (mInstance == null)
			mInstance = new GooglePlayReviewPlugin();

		return mInstance;
	}

	public void SetUnityReceiverObject(String unityReceiverObject) {
		mUnityReceiverObject = unityReceiverObject;
	}

	private ReviewManager reviewManager;
	private ReviewInfo reviewInfo;
	/**
	 * Id paired with reviewInfo; a successful RequestReview replaces both together.
	 */
	private String reviewId;

	private void SendCallbackId(String callbackId) {
		Log.d("Coldfire-GPSM", "Calling CallbackId: " + callbackId);
		UnityPlayer.UnitySendMessage(mUnityReceiverObject, "onCallbackId", callbackId);
	}

	private GooglePlayReviewPlugin() {
		super();

		Log.d("RequestReview", "ReviewManagerFactory.Create");

		reviewManager = ReviewManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
	}

	public void RequestReview(String newReviewId) {

		Log.d("RequestReview", "Requesting ReviewInfo!");

		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		request.addOnCompleteListener(task -> {

			if (task.isSuccessful()) {

				Log.d("RequestReview", "ReviewInfo ready!");

				reviewId = newReviewId;
				reviewInfo = task.getResult();
				
				SendCallbackId(newReviewId);
			} else {
				Log.d("RequestReview", "Failed: " + task.getException());
			}

		});

	}

	public void LaunchReviewFlow(String callbackId, String newReviewId)
	{
		// An unknown or stale id, or no ReviewInfo yet, returns without any callback to Unity.
		if (newReviewId.equals(reviewId) == false || reviewInfo == null) {
			Log.d("RequestReview", "ReviewInfo does not match with current!");
			return;
		}

		Log.d("RequestReview", "ReviewInfo launching flow!");

		Activity currentActivity = UnityPlayer.currentActivity;
		Task<Void> opFlow = reviewManager.launchReviewFlow(currentActivity, reviewInfo);
		// The callback id is sent when the flow completes, without checking the task's outcome.
		opFlow.addOnCompleteListener(task -> {
			Log.d("RequestReview", "ReviewFlow " + newReviewId + " completed!");
			
			SendCallbackId(callbackId);

		});
	}
}
