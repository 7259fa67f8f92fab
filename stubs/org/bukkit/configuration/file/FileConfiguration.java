// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Objects;

/**
 * A flat map: dotted paths are not split into sections as they are in Bukkit.
 */
public class FileConfiguration extends HashMap<String, Object> {

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }
}
