/*
 * Maps a numeric weather condition code to a drawable resource, in either a dark or a light
 * variant.
 */
package com.telnetro.ecal.util.icons;

import com.telnetro.ecal.R;

/**
 * Obtains weather icons.
 */
public final class WeatherIcons {
    /**
     * Gets the drawable resource for a weather condition code, in the dark or light variant.
     */
    public static int getWeatherIconRes(int code, boolean useDark) {
        // Each case group sets both variants together and the last line chooses between them, so
        // the definite-assignment check requires any new group to set both icon and icon_dark.
        int icon, icon_dark;
        switch (code) {
            // Code 2 alone maps to the twister icons; for example getWeatherIconRes(2, true)
            // returns ic_weather_twister_dark.
            case 2:
                icon = R.drawable.ic_weather_twister;
                icon_dark = R.drawable.ic_weather_twister_dark;
                break;
            // Cases without a break fall through to the assignments below, so all eight codes
            // share the thunder icons.
            case 0:
            case 1:
            case 3:
            case 4:
            case 37:
            case 38:
            case 45:
            case 47:

                icon = R.drawable.ic_weather_thunder;
                icon_dark = R.drawable.ic_weather_thunder_dark;
                break;
            // Ten codes, listed out of numeric order, share the rain icons; their order within the
            // group makes no difference.
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 17:
            case 40:
            case 35:
            case 12:
            case 39:
                icon = R.drawable.ic_weather_rain;
                icon_dark = R.drawable.ic_weather_rain_dark;
                break;
            // Only codes 5 and 7 give the mixed rain and snow icons.
            case 7:
            case 5:
                icon = R.drawable.ic_weather_rain_and_snow;
                icon_dark = R.drawable.ic_weather_rain_and_snow_dark;
                break;
            case 41:
            case 43:
            case 46:
            case 42:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                icon = R.drawable.ic_weather_snow;
                icon_dark = R.drawable.ic_weather_snow_dark;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                icon = R.drawable.ic_weather_fog;
                icon_dark = R.drawable.ic_weather_fog_dark;
                break;
            case 24:
            case 23:
                icon = R.drawable.ic_weather_windy;
                icon_dark = R.drawable.ic_weather_windy_dark;
                break;
            case 25:
            case 26:
            case 27:
            case 28:
                icon = R.drawable.ic_weather_clouds;
                icon_dark = R.drawable.ic_weather_clouds_dark;
                break;
            case 29:
            case 30:
                icon = R.drawable.ic_weather_cloud;
                icon_dark = R.drawable.ic_weather_cloud_dark;
                break;
            case 31:
            case 32:
            case 36:
                icon = R.drawable.ic_weather_sun;
                icon_dark = R.drawable.ic_weather_sun_dark;
                break;
            case 33:
            case 34:
            case 44:
                icon = R.drawable.ic_weather_cloud_sun;
                icon_dark = R.drawable.ic_weather_cloud_sun_dark;
                break;
            // Every code from 0 to 47 is matched above, so only codes outside that range,
            // negatives included, fall back to the unknown icons.
            default:
                icon = R.drawable.ic_weather_unknown;
                icon_dark = R.drawable.ic_weather_unknown_dark;
                break;
        }
        return useDark ? icon_dark : icon;
    }
}
