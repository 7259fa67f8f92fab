// Stand-in for the Bukkit API: a player of the stand-in server.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerKickEvent;

public class Player {

    final String name;
    final List<String> permissions;
    public int ping;

    public Player(String name, int ping, List<String> permissions) {
        this.name = name;
        this.ping = ping;
        this.permissions = permissions;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public int getPing() {
        return ping;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        Bukkit.server.out.println("[" + name + "] " + message);
    }

    /**
     * Fires only PlayerKickEvent; in Bukkit a kick is also followed by PlayerQuitEvent.
     */
    public void kickPlayer(String reason) {
        Bukkit.server.getPluginManager().callEvent(new PlayerKickEvent(this));
        Bukkit.server.players.remove(name);
        Bukkit.server.out.println(name + " was kicked: " + reason);
    }
}
