/*
 * Builds the bytes that en caches weakly by passing a string literal through k.a.
 */
package com.google.android.gms.common;

final class ep extends en {
  ep(byte[] bytes) {
    super(bytes);
  }

  @Override
  protected final byte[] b() {
    return k.a("");
  }
}
