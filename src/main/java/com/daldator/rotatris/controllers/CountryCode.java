/*
 * Finds the user's two-letter country code from an IP lookup service and falls back to the device
 * locale. getUserCountryByIp makes up to five attempts through readJSON, maps each reply onto
 * IPData with Gson and stops at the first successful one. The client uses two timeouts, of 5 and 2
 * seconds.
 */
package com.daldator.rotatris.controllers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CountryCode {

    private static OkHttpClient client=new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .build();
    private static Gson gson = new Gson();

    /**
     * Accepts two reply shapes, ip with country_code or status with countryCode; Gson fills
     * whichever fields appear, and getCountryCode prefers countryCode.
     */
    private static class IPData
    {
        String ip;
        String country_code;

        String status;
        String countryCode;

        private String getCountryCode() {
            if (countryCode != null) {
                return countryCode;
            }
            return country_code;
        }

        /**
         * A reply counts as successful if it carries an ip or has status equal to success.
         */
        private boolean success() {
            return ip != null || (status != null && status.equals("success"));
        }
    }

    public static String getUserCountryByIp()
    {
        String countryCode = null;
        for (int i = 0; i < 5; ++i) {
            try {
                // Attempts 0 to 2 use the first service and attempts 3 and 4 use the second. An
                // unsuccessful reply moves on to the next attempt, and so does an exception after
                // its stack trace is printed.
                String jsonData = readJSON(i > 2 ? "http://ip-api.com/json" : "http://freegeoip.net//json");
                IPData data = gson.fromJson(jsonData, IPData.class);
                if (!data.success()) {
                    continue;
                }
                countryCode = data.getCountryCode();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When no attempt succeeded, the default locale's country is used only if it is exactly
        // two characters; otherwise null is returned.
        if (countryCode == null) {
            countryCode = Locale.getDefault().getCountry();
            if (countryCode.length() != 2) {
                countryCode = null;
            }
        }
        return countryCode;
    }

    /**
     * Returns the body whatever the status; the response is closed in finally.
     */
    private static String readJSON(String url) throws IOException {
        Response resp = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            resp = client.newCall(request).execute();
            return resp.body().string();
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
    }
}
