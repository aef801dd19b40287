/*
 * Entry activity inheriting all its behavior from the SDK's TikTokActivity.
 */
package com.zentenix.ohs.tiktokapi;

import com.zentenix.sdk.ui.activities.TikTokActivity;

public class TikTokEntryActivity extends TikTokActivity {
}
