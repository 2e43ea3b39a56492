// Bukkit stand-in.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name;

    /**
     * Bukkit's constructor also takes version and main class.
     */
    public PluginDescriptionFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
