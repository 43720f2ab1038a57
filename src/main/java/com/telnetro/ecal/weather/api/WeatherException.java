package com.telnetro.ecal.weather.api;

/**
 * The weather server could not be reached or gave an answer that the client cannot read.
 */
public class WeatherException extends Exception {

    public WeatherException(String message, Throwable cause) {
        super(message, cause);
    }
}
