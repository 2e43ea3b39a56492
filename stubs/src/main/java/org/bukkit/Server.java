// Bukkit stand-in.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    List<World> getWorlds();
}
