/*
 * Declares an empty interface; HttpPostTask keeps a field of this type.
 */
package com.telnetro.ecal.util.icons;

public interface HttpResponseListener {
}
