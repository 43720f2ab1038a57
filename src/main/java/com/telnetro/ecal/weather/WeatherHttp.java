package com.telnetro.ecal.weather;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class WeatherHttp {

    /**
     * Opens an uncached HTTP connection to the specified URL and connects it.
     *
     * @param url
     *         The URL to connect to
     * @return The connected HttpURLConnection
     * @throws IOException
     *         if the connection could not be opened
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setUseCaches(false);
        // A chunk length of 0 selects the default chunk size, so the body can be streamed without
        // a known length.
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.connect(); // block until the connection has been established
        return urlConnection;
    }

}
