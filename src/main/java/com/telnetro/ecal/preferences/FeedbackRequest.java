/*
 * A Volley string request that carries the five form fields as POST parameters; Volley builds the
 * form-encoded body from getParams.
 */
package com.telnetro.ecal.preferences;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the fields of the feedback form, form-encoded, to the feedback server.
 */
final class FeedbackRequest extends StringRequest {

    /**
     * Filled once in the constructor and returned as is on each getParams call.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    FeedbackRequest(FeedbackSender sender, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String name, String email, String expected,
            String happened, String steps) {
        super(Method.POST, url, listener, errorListener);
        // These keys are the field names the server receives.
        params.put("name", name);
        params.put("email", email);
        params.put("expected", expected);
        params.put("happened", happened);
        params.put("steps", steps);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
