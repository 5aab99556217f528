// Stands in for the Bukkit API type ChatColor.
package org.bukkit;

/**
 * Only GREEN exists here, and toString gives "GREEN", unlike Bukkit's colour code.
 */
public enum ChatColor {
    GREEN
}
