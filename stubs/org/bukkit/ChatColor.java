// Stand-in for the Bukkit API.
package org.bukkit;

public final class ChatColor {

    /**
     * Unlike Bukkit, the letter after the code keeps its case here.
     */
    public static String translateAlternateColorCodes(char code, String text) {
        return text.replaceAll("\\Q" + code + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
