/*
 * Sends a form-encoded HTTP POST of a string map to a fixed URL on an AsyncTask background thread
 * and hands the response body to handleResponse. doInBackground ignores its arguments and calls
 * sendRequest; onPostExecute then casts the result to String and passes it on, null when the
 * request failed.
 */
package com.telnetro.ecal.util.icons;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Executes the an HTTP POST method in a background fashion and returns the
 * results.
 */
@Deprecated
public class HttpPostTask extends AsyncTask<Object, Void, Object> {
    private String url;
    private Map<String, String> params;
    private HttpResponseListener listener;

    public HttpPostTask(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.listener = null;
    }

    @Override
    protected Object doInBackground(Object... token) {
        return sendRequest();
    }

    @Override
    public void onPostExecute(Object result) {
        String res = (String) result;
        handleResponse(res);
    }

    private String sendRequest() {
        // The client is built with a TlsSocketFactory for its socket connections and is closed in
        // the finally block whatever the outcome.
        CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(new TlsSocketFactory()).build();
        // Create a new HttpPost object.
        HttpPost httppost = new HttpPost(url);
        String json = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            Set<Entry<String, String>> prm = params.entrySet();
            Iterator<Entry<String, String>> prmi = prm.iterator();
            while (prmi.hasNext()) {
                Entry<String, String> value = prmi.next();
                nameValuePairs.add(new BasicNameValuePair(value.getKey(), value.getValue()));
                // Each entry is removed from params as it is copied, so the caller's map is empty
                // afterwards and the map must support removal through its iterator.
                prmi.remove();
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // Only ClientProtocolException and IOException are caught; either one leaves json
            // null, which onPostExecute then passes on.
            json = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException ignored) {
        } catch (IOException ignored) {
        } finally {
            try {
                httpclient.close();
            } catch (IOException ignored) {
            }
        }
        return json;
    }

    public void handleResponse(String response) {

    }
}
