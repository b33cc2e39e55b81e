// Stand-in for the server API's PlayerLoginEvent: a player logging in; the stand-in server allows every login.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {
    public enum Result {
        ALLOWED
    }

    private final Player player;

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Result getResult() {
        return Result.ALLOWED;
    }
}
