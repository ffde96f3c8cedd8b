// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
