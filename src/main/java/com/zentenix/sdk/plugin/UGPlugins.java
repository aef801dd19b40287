/*
 * Reads plugin entries from the ug_plugins.json asset and creates each listed class through its
 * no-argument constructor. Pay and analytics plugins are handed to UGPay and UGAnalytics, and each
 * plugin is then initialised with its own parameters. The asset is parsed again on each call to
 * initPlugins() or getOmniGameID(), so each call builds fresh plugin instances.
 */
package com.zentenix.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ApkHelper;
import com.zentenix.sdk.common.utils.ClassUtils;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.plugin.analytics.UGAnalytics;
import com.zentenix.sdk.plugin.pay.UGPay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGPlugins {

    private UGPlugins() {
    }

    private static UGPlugins instance = null;

    public static UGPlugins getInstance() {
        if (null == instance) {
            instance = new UGPlugins();
        }
        return instance;
    }

    public void initPlugins(Context ctx) {

        List<PluginInfo> plugins = loadFromFile(ctx);

        for (PluginInfo info : plugins) {

            // Entries without a plugin instance, such as those with an empty class name, are
            // skipped, so they are neither registered nor initialised.
            if (info.getPlugin() == null) {
                Log.e("UGSDK", "plugin instance failed." + info.getClazz());
                continue;
            }

            Log.d("UGSDK", "begin to register a new plugin type:" + info.getType() + "; class:" + info.getClazz());

            // Types other than pay and analytics are registered nowhere but still get init()
            // below.
            if ("pay".equals(info.getType())) {
                UGPay.getInstance().registerPlugin(info);
            } else if ("analytics".equals(info.getType())) {
                UGAnalytics.getInstance().registerPlugin(info);
            }

            // init() runs after registration with the entry's params, which are null when the JSON
            // entry has no params object.
            info.getPlugin().init(ctx, info.getParams());
        }
    }

    public String getOmniGameID(Context ctx) {
        String gameId = "";
        List<PluginInfo> plugins = loadFromFile(ctx);
        for (PluginInfo info : plugins) {
            // The first entry named omnithinking wins and its gameId param is returned; with no
            // such entry the result stays the empty string.
            if (info.getName().equals("omnithinking")) {
                gameId = info.getParams().getString("gameId");
                break;
            }
        }
        return gameId;
    }

    private List<PluginInfo> loadFromFile(Context ctx) {

        String json = ApkHelper.loadAssetFile(ctx, "ug_plugins.json");
        // A missing or empty asset yields an empty list, not null, so callers can iterate without
        // a check.
        if (TextUtils.isEmpty(json)) {
            Log.w("UGSDK", "there is no plugin in ug_plugins.json");
            return new ArrayList<>();
        }

        List<PluginInfo> plugins = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            PluginInfo info;
            for (int i = 0; i < array.length(); ++i) {
                info = parsePlugin(array.getJSONObject(i));
                if (null != info) {
                    plugins.add(info);
                }
            }
        } catch (JSONException e) {
            // A malformed top-level array gives an empty list; an error partway through keeps the
            // entries already read.
            e.printStackTrace();
        }

        return plugins;

    }

    /**
     * Param values are stored as strings from optString. Any exception, including a failed class
     * load or a failed cast to IPlugin, drops this entry by returning null.
     */
    private PluginInfo parsePlugin(JSONObject node) {
        try {
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.setType(node.optString("type"));
            pluginInfo.setClazz(node.optString("class"));
            pluginInfo.setName(node.optString("name"));

            JSONObject params = node.optJSONObject("params");
            if (null != params) {
                UGParams ugParams = new UGParams();
                Iterator<String> keys = params.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    ugParams.put(key, params.optString(key, null));
                }
                pluginInfo.setParams(ugParams);
            }

            // Only a non-empty class name triggers reflection; an empty one leaves the plugin null
            // for initPlugins() to skip.
            if (!TextUtils.isEmpty(pluginInfo.getClazz())) {

                IPlugin plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
                pluginInfo.setPlugin(plugin);
            }

            return pluginInfo;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "parse plugin with exception:" + node.toString());
        }
        return null;
    }

}
