// Stands in for the Bukkit API type ConfigurationSection.
package org.bukkit.configuration;

public interface ConfigurationSection {
}
