// Stand-in for Play Core's ReviewManager. The in-app review dialog is the Play Store app's, so a
// launched flow is only logged under the tag "Review".
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("Review", "Review dialog would show over " + activity.getClass().getName());
        return new Task<>(null, null);
    }
}
