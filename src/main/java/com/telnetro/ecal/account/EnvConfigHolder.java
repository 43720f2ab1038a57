/*
 * Lazily creates one shared EnvConfig chosen by the constant envType, and refuses a configuration
 * that reports itself as non-production.
 */
package com.telnetro.ecal.account;

public final class EnvConfigHolder {

	private static final EnvType envType = EnvType.PROD;
	private static EnvConfig instance;
	
	public static synchronized EnvConfig getConfig() {
		if (instance == null) {
			switch (envType) {
			case DEV:
				instance = new DevEnvConfig();
				break;
			case PROD:
				instance = new ProdEnvConfig();
				break;
			default:
				throw new IllegalStateException("Unknown conf type: " + envType);
			}
			// With envType fixed at PROD this check passes; choosing DEV makes the first call
			// throw.
			if (!instance.isProduction()) {
				throw new IllegalStateException("Non-production configuration used in production build");
			}
		}
		return instance;
	}
}
