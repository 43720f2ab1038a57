/*
 * Subclass of en that hands its byte array to the superclass and overrides b() with k.a's result.
 */
package com.google.android.gms.common;

final class ed extends en {

    ed(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return k.a("");
    }
}
