/*
 * Kicks or warns players whose ping is above a configured limit when a per-player countdown
 * reaches its checkpoint. A repeating task runs about once a second and lowers each online
 * player's count in userMap. It sends a warning when the count reaches half the timer. At zero it
 * kicks or only warns, depending on the mode flags, and then restarts the count. onEnable and the
 * join, kick and quit handlers keep an entry in userMap for each player so the task can read it.
 */
package dev.syvefen.pingkick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class PingKick extends JavaPlugin implements Listener {

    /**
     * These values are read once, when the plugin instance is built, so later config changes leave
     * them unchanged; the debug and mode flags and the timer reset value are reread through
     * getConfig() on every pass.
     */
    String prefix = getConfig().getString("prefix");
    String debugPrefix = getConfig().getString("debug-prefix");
    String warning = getConfig().getString("warning");
    String reason = getConfig().getString("kick-reason");
    String onlyWarning = getConfig().getString("only-warning");

    String debugPerm = getConfig().getString("recieve-debug-perm");
    String bypassPerm = getConfig().getString("bypass-kick-perm");


    /**
     * maxPing is compared with getPing in milliseconds; time is the countdown length in task runs
     * and also sets the halfway warning point.
     */
    int maxPing = getConfig().getInt("max-ping");
    int time = getConfig().getInt("timer");

    /**
     * Turns '&' colour codes such as "&e" into the form chat uses.
     */
    public String color(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Remaining count per player UUID; entries stay after players leave, since the kick and quit
     * handlers re-add them.
     */
    Map<UUID, Integer> userMap = new HashMap<>();

    @Override
    public void onEnable() {
        // Plugin startup logic
        saveDefaultConfig();

        getServer().getPluginManager().registerEvents(this, this);

        //Spawn in all online players at time of plugin start.
        Bukkit.getOnlinePlayers().forEach(p -> {
            if (userMap.containsKey(p.getUniqueId())) userMap.remove(p.getUniqueId());
            userMap.putIfAbsent(p.getUniqueId(), getConfig().getInt("timer"));
        });

        // Runs first after 20 ticks and then every 20 ticks, about once a second at normal server
        // speed, on the main thread.
        new BukkitRunnable() {

            @Override
            public void run() {

                // Iterates over a copy so that kicking a player inside the loop does not change
                // the collection being walked.
                new ArrayList<>(Bukkit.getOnlinePlayers()).forEach(player -> {

                    // cancel() only stops later runs; the rest of this pass still finishes for
                    // every player, and a negative max-ping or a timer of 10 or less stops checks
                    // until the plugin is enabled again.
                    if (maxPing < 0) cancel();
                    if (time <= 10) cancel();


                    // The stored count must exist for each online player; onEnable and
                    // onPlayerJoin put it there.
                    int playerTime = userMap.get(player.getUniqueId()); // seconds
                    int ping = player.getPing();

                    playerTime--;

                    userMap.replace(player.getUniqueId(), playerTime);

                    // Only the stored value is reset; the local playerTime stays 0, so the zero
                    // checks below still run on this pass. With timer 30 the values go 29, 28,
                    // down to 0, then the stored count restarts at 30.
                    if (playerTime < 1) {
                        userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));
                    }

                    // Integer division: timer 30 warns at 15, timer 25 at 12. This uses the cached
                    // time, while resets use the live config value.
                    int half = time / 2;

                    // With debug on, holders of the debug permission can get their ping and count
                    // each pass; the three mode branches below match those of the normal branch.
                    if (getConfig().getBoolean("debug")) {
                        if (player.hasPermission(debugPerm)) { // if player has permission spam self with declarations.
                            if (getConfig().getBoolean("debug-spam")) {
                                player.sendMessage(color(debugPrefix + "&2Your current ping is: &e" + ping));
                            }
                            if (getConfig().getBoolean("debug-spam")) {
                                player.sendMessage(color(debugPrefix + "&aTime Left: &e" + playerTime));
                            }
                        }

                        // kick-instantly takes precedence over only-warn: the count is held at
                        // full each pass and any over-limit ping without the bypass permission
                        // kicks at once.
                        if (getConfig().getBoolean("kick-instantly")) {
                            userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));

                            if (ping > maxPing && !player.hasPermission(bypassPerm)) {
                                if (userMap.containsKey(player.getUniqueId())) userMap.remove(player.getUniqueId());
                                player.kickPlayer(color(reason));
                            }
                        } else if (getConfig().getBoolean("only-warn")) { //Debug + warn
                            // The warning fires only on the single pass where the count equals
                            // half, so the ping must be high at that moment.
                            if (playerTime == half && ping > maxPing && !player.hasPermission(bypassPerm)) {
                                player.sendMessage(color(prefix + onlyWarning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));
                            }
                            // In only-warn mode the final check sends the same warning text, with
                            // %time% as 0, instead of kicking.
                            if (playerTime == 0) {
                                if (ping > maxPing && !player.hasPermission(bypassPerm)) {
                                    player.sendMessage(color(prefix + onlyWarning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));
                                }
                                userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));
                            }
                        } else { //Debug
                            if (playerTime == half && ping > maxPing && !player.hasPermission(bypassPerm)) { //If half of seconds reached and ping > maxPing
                                player.sendMessage(color(prefix + warning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));
                            }
                            if (playerTime == 0) {
                                if (ping > maxPing && !player.hasPermission(bypassPerm)) { //If ping > maxPing
                                    // The entry is removed before kicking; onPlayerKicked and
                                    // onPlayerQuit then put it back at a full timer, and the
                                    // replace below resets it too if present.
                                    if (userMap.containsKey(player.getUniqueId())) userMap.remove(player.getUniqueId());
                                    player.kickPlayer(color(reason));
                                }
                                userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));
                            }
                        }
                    } else { // Normal
                        // Same three modes as the debug branch, without the per-player debug
                        // messages.
                        if (getConfig().getBoolean("kick-instantly")) {
                            userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));

                            if (ping > maxPing && !player.hasPermission(bypassPerm)) {
                                if (userMap.containsKey(player.getUniqueId())) userMap.remove(player.getUniqueId());
                                player.kickPlayer(color(reason));
                            }
                        } else if (getConfig().getBoolean("only-warn")) { // warn
                            if (playerTime == half && ping > maxPing && !player.hasPermission(bypassPerm)) {
                                player.sendMessage(color(prefix + onlyWarning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));
                            }
                            if (playerTime == 0) {
                                if (ping > maxPing && !player.hasPermission(bypassPerm)) {
                                    player.sendMessage(color(prefix + onlyWarning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));
                                }
                                userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));
                            }
                        } else { // normal
                            if (playerTime == half && ping > maxPing && !player.hasPermission(bypassPerm)) {
                                player.sendMessage(color(prefix + warning.replaceAll("%time%", String.valueOf(playerTime)).replaceAll("%max_ping%", String.valueOf(maxPing))));

                            }
                            if (playerTime == 0) {
                                if (ping > maxPing && !player.hasPermission(bypassPerm)) {
                                    if (userMap.containsKey(player.getUniqueId())) userMap.remove(player.getUniqueId());
                                    player.kickPlayer(color(reason));
                                }
                                userMap.replace(player.getUniqueId(), getConfig().getInt("timer"));
                            }
                        }
                    }
                });
            }
        }.runTaskTimer(this, 20, 20);
    }

    /**
     * Writes the bundled config.yml to the data folder only if no file exists there yet, so it is
     * in place before onEnable.
     */
    public void onLoad() {
        saveDefaultConfig();
    }


    @Override
    public void onDisable() {
        // Clears entries for players online at shutdown; saveDefaultConfig again leaves an
        // existing file untouched.
        Bukkit.getOnlinePlayers().forEach(p -> {
            if (userMap.containsKey(p.getUniqueId())) userMap.remove(p.getUniqueId());
        });
        saveDefaultConfig();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {

        Player p = e.getPlayer();
        // putIfAbsent keeps a count left from an earlier session, which the kick and quit handlers
        // set to a full timer, so a rejoin normally starts full.
        userMap.putIfAbsent(p.getUniqueId(), getConfig().getInt("timer"));

    }

    @EventHandler
    public void onPlayerKicked(PlayerKickEvent e) {
        Player p = e.getPlayer();
        // Removing and then calling putIfAbsent sets the entry to the current timer value, so a
        // returning player starts with a full count.
        if (userMap.containsKey(p.getUniqueId())) userMap.remove(p.getUniqueId());
        userMap.putIfAbsent(p.getUniqueId(), getConfig().getInt("timer"));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Same reset as on kick; the entry outlives the session.
        if (userMap.containsKey(p.getUniqueId())) userMap.remove(p.getUniqueId());
        userMap.putIfAbsent(p.getUniqueId(), getConfig().getInt("timer"));
    }
}
