// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    final File file = new File(Bukkit.server.folder, "config.yml");
    FileConfiguration config;

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            config.putAll(new Yaml().load(getClass().getResourceAsStream("/config.yml")));
            if (file.exists()) try {
                // The file's top-level keys replace the defaults whole, while Bukkit falls back to
                // defaults per path.
                config.putAll(new Yaml().load(Files.readString(file.toPath())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!file.exists()) try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Server getServer() {
        return Bukkit.server;
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
