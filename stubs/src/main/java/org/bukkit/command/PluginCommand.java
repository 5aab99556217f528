// Stands in for the Bukkit API type PluginCommand.
package org.bukkit.command;

public class PluginCommand {
}
