// Stand-in for a Minecraft server: loads the plugin that plugin.yml names and runs console commands.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server interface, a concrete class that instantiates plugin.yml's main class and
 * runs test commands.
 */
public class Server {

    public final PrintStream out;
    public final File folder;
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<Object, Runnable> tasks = new LinkedHashMap<>();
    final Map<String, String> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    PluginManager pluginManager;
    JavaPlugin plugin;

    public Server(File dir, PrintStream out) throws Exception {
        this.out = out;
        folder = new File(dir, "plugins/" + yml.get("name"));
        Bukkit.server = this;
        load();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop"); ) server.command(line);
        server.plugin.onDisable();
    }

    void load() throws Exception {
        pluginManager = new PluginManager();
        tasks.clear();
        plugin = (JavaPlugin) Class.forName(yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void command(String line) throws Exception {
        String[] a = line.split(" +");
        switch (a[0]) {
            case "join" -> {
                players.put(a[1], new Player(a[1], Integer.parseInt(a[2]), List.of(a).subList(3, a.length)));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(a[1])));
            }
            case "ping" -> players.get(a[1]).ping = Integer.parseInt(a[2]);
            case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(a[1])));
            case "wait" -> {
                // Each second runs 20 ticks at once, over a copy of the task list, so tasks can
                // cancel themselves.
                for (int tick = 20 * Integer.parseInt(a[1]); tick > 0; tick--) List.copyOf(tasks.values()).forEach(Runnable::run);
            }
            case "reload" -> {
                plugin.onDisable();
                load();
            }
            default -> out.println("Unknown command: " + line);
        }
    }
}
