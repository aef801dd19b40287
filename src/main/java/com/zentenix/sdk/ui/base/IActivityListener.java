/*
 * BaseFragmentActivity calls onActivityResult for every result, whatever its request code, and
 * calls onDestroy once, before it drops all listeners.
 */
package com.zentenix.sdk.ui.base;

import android.content.Intent;

/**
 * Told of the host activity's results and destruction, after registering through
 * BaseFragmentActivity.getListeners().addListener.
 */
public interface IActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
