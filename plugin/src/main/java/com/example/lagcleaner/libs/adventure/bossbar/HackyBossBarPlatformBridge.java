/*
 * Empty, deprecated, internal abstract class with no members, visible only inside this package.
 */
package com.example.lagcleaner.libs.adventure.bossbar;

import com.example.lagcleaner.libs.adventure.util.PlatformAPI;

import org.jetbrains.annotations.ApiStatus;

@Deprecated
@PlatformAPI
@ApiStatus.Internal
abstract class HackyBossBarPlatformBridge {

}
