// Stands in for the Bukkit API type JavaPlugin.
package org.bukkit.plugin.java;

public abstract class JavaPlugin {
    /**
     * Accepts any class loader, unlike Bukkit, which throws outside its plugin class loader.
     */
    public JavaPlugin() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
