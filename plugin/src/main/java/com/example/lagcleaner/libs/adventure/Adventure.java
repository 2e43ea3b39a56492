package com.example.lagcleaner.libs.adventure;

/** Holds constants shared by Adventure types. */
public final class Adventure {
  /** Adventure's namespace. */
  public static final String NAMESPACE = "adventure";

  /**
   * Holds only constants, so it is never instantiated.
   */
  private Adventure() {
  }
}
