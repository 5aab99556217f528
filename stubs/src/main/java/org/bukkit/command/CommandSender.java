// Stands in for the Bukkit API type CommandSender.
package org.bukkit.command;

public interface CommandSender {
}
