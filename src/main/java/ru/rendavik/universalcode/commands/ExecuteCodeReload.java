/*
 * Reloads codes through Codes.loadCodes on each invocation, ignoring the sender, label and
 * arguments.
 */
package ru.rendavik.universalcode.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.rendavik.universalcode.Codes;

public class ExecuteCodeReload implements CommandExecutor {

    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        Codes.loadCodes();
        // Returning true tells Bukkit the command was used correctly, so no usage message is sent.
        return true;
    }
}
