/*
 * Subclass of en whose constructor passes its bytes up and whose b() returns whatever k.a yields.
 */
package com.google.android.gms.common;

final class ec extends en {

    ec(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
