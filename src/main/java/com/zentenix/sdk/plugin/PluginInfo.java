/*
 * Mutable holder that pairs one configuration entry's type, class name, name and parameters with
 * the plugin instance built from it. UGAnalytics.registerPlugin reads the instance and the class
 * name from it.
 */
package com.zentenix.sdk.plugin;

import com.zentenix.sdk.data.UGParams;

/**
 * One entry of ug_plugins.json and the plugin instance made from it.
 */
public class PluginInfo {

    private String type;
    private String clazz;
    private String name;
    private UGParams params;
    /**
     * Null until set. UGAnalytics rejects an info whose plugin is null, because instanceof is
     * false for null, and it also rejects any plugin that is not an analytics plugin.
     */
    private IPlugin plugin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UGParams getParams() {
        return params;
    }

    public void setParams(UGParams params) {
        this.params = params;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }
}
