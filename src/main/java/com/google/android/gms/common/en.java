package com.google.android.gms.common;

import java.lang.ref.WeakReference;

/**
 * Computes its bytes on demand and holds them only through a weak reference,
 * so they are recomputed after being collected.
 */
abstract class en extends k {
  private static final WeakReference<byte[]> b = new WeakReference<>(null);
  private WeakReference<byte[]> a = en.b;

  en(byte[] bytes) {
    super(bytes);
  }

  @Override
  final byte[] a() {
    synchronized(this) {
      byte[] bytes = this.a.get();
      if(bytes == null) {
        bytes = this.b();
        this.a = new WeakReference<>(bytes);
      }

      return bytes;
    }
  }

  protected abstract byte[] b();
}
