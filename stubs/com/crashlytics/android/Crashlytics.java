/*
 * Builds a Crashlytics kit that only keeps its disabled flag, unlike the real kit, which reports
 * crashes.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit: it sends no report anywhere.
 */
public final class Crashlytics extends Kit {

    public final boolean disabled;

    Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "Crashlytics (stand-in" + (disabled ? ", disabled)" : ")");
    }

    public static final class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
