package com.example.lagcleaner.libs.adventure.audience;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.ApiStatus;

/**
 * Marks methods that forwarding audiences are not required to override.
 */
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
@interface ForwardingAudienceOverrideNotRequired {
}
