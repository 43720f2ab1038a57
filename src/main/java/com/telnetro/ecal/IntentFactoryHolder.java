/*
 * Creates one DefaultIntentFactory on the first getFactory call and returns that same instance
 * afterwards.
 */
package com.telnetro.ecal;

public final class IntentFactoryHolder {

    private static IntentProvider factory;

    public static IntentProvider getFactory() {
        if(factory == null) {
            factory = new DefaultIntentFactory();
        }
        return factory;
    }
}
