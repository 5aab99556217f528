// Stands in for the Bukkit API type FileConfiguration.
package org.bukkit.configuration.file;

public abstract class FileConfiguration {
}
