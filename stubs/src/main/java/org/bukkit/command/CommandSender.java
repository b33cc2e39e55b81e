// Stand-in for the server API's CommandSender: whoever runs a command and gets messages back.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();
}
