/*
 * Builds the bytes that en caches weakly by passing a string literal through k.a.
 */
package com.google.android.gms.common;

final class eq extends en {
  eq(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return k.a("");
  }
}
