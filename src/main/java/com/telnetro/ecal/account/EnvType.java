/*
 * Selects which environment configuration EnvConfigHolder builds.
 */
package com.telnetro.ecal.account;

enum EnvType {
    PROD, DEV,
}
