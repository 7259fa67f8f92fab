// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;

public final class Bukkit {

    /**
     * Public and assigned by the stub Server's constructor; Bukkit keeps it private behind
     * setServer.
     */
    public static Server server;

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }
}
