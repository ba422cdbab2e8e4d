// Stand-in for Play In-App Review (the Play Store app is not on this device): the grant to show one review flow,
// for the app that asked for it.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
