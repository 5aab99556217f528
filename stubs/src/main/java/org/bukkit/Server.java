// Stands in for the Bukkit API type Server.
package org.bukkit;

public interface Server {
}
