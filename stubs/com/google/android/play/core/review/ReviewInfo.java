// Stand-in for Play In-App Review (the Play Store app is not on this device): the grant to show one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
