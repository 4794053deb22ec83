// Stand-in for RePlugin's com.qihoo360.replugin.model.PluginInfo (RePlugin host library, not served
// by any registry here): the name, version and file path of an installed plug-in.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final int version;
    private final String path;

    public PluginInfo(String name, int version, String path) {
        this.name = name;
        this.version = version;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PluginInfo{name=" + name + ", version=" + version + ", path=" + path + "}";
    }
}
