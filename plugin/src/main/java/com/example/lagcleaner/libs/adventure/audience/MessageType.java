/*
 * Two deprecated message categories, CHAT and SYSTEM, each marked for removal in version 5.0.0.
 */
package com.example.lagcleaner.libs.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * @deprecated scheduled for removal in 5.0.0
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public enum MessageType {
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  CHAT,
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  SYSTEM
}
