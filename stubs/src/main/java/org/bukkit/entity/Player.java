// Bukkit stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    UUID getUniqueId();
}
