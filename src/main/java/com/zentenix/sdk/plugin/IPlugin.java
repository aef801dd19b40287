/*
 * Common contract for configured plugins: each receives an Android context and its configured
 * parameters through init.
 */
package com.zentenix.sdk.plugin;

import android.content.Context;

import com.zentenix.sdk.data.UGParams;

/**
 * A plugin named in ug_plugins.json.
 */
public interface IPlugin {

    void init(Context context, UGParams params);
}
