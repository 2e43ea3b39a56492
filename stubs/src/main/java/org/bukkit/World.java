// Bukkit stand-in.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Entity;

public interface World {
    /** A fresh list, so callers may remove entities while they walk it. */
    List<Entity> getEntities();
}
