/*
 * Implements both IActivityListener methods as no-ops, so a subclass overrides only the one it
 * needs.
 */
package com.zentenix.sdk.ui.base;

import android.content.Intent;

public class DefaultActivityListener implements IActivityListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
