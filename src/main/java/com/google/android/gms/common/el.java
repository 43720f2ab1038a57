/*
 * Subclass of en: the constructor forwards its bytes to en, and b() returns the bytes k.a
 * produces.
 */
package com.google.android.gms.common;

final class el extends en {

    el(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
