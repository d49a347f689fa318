// Stand-in for the Paper API: a command, handed to its executor and tab completer.
package org.bukkit.command;

public class Command {
}
