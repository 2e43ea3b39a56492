package com.example.lagcleaner.libs.adventure.bossbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

/**
 * A viewer of boss bars.
 */
public interface BossBarViewer {
  /**
   * Gets all active {@link BossBar}s.
   *
   * @return the active {@link BossBar}s
   */
  @NotNull
  @UnmodifiableView
  Iterable<? extends BossBar> activeBossBars();
}
