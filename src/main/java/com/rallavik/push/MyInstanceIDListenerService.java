/*
 * Sends registration tokens to the backend and defines the preference key under which the token is
 * stored. sendRegistrationToServer builds a JSON body and hands it to sendPost, which performs a
 * blocking HTTP POST and collects the status and body into a map. Errors at each level are logged
 * and not rethrown, so callers cannot tell whether registration succeeded. subscribeToTopics
 * subscribes to the same topic list as the messaging service.
 */
package com.rallavik.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyInstanceIDListenerService {
    public static final String REGISTRATION_TOKEN_KEY = "registrationToken";

    private static final String[] TOPICS = {"new-build"};

    private void subscribeToTopics() {
        try {
            for(String t: TOPICS) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(t);

                } catch(Exception e) {
                    Log.e("CONSOLE", e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }


    }

    /**
     * For token "b" and old token "a", the body is
     * {"registrationToken":"b","OS":"ANDROID","oldRegistrationToken":"a"}. On a first registration
     * the old token is null and that key is left out.
     */
    static void sendRegistrationToServer(String token, String oldToken) {
        try {

            JSONObject json = new JSONObject();
            json.put("registrationToken", token);
            json.put("OS", "ANDROID");
            if (oldToken != null) {
                json.put("oldRegistrationToken", oldToken);
            }

            String path = getRemoteHost() + "/RegisterDevice";

            sendPost(path, json.toString());

        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }

    }

    /**
     * Returns a map with "responseCode", "responseMessage" and "response". If an exception occurs
     * partway, the map holds only the entries set before it. For a 4xx or 5xx status,
     * getInputStream throws, so code and message are present but "response" is not.
     */
    private static Map sendPost(String path, String json) {

        Map response = new HashMap();

        try {
            URL url = new URL(path);
            HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
            httpcon.setRequestMethod("POST");
            httpcon.setRequestProperty("Content-Type", "application/json");
            httpcon.setDoOutput(true);


            DataOutputStream request = new DataOutputStream(httpcon.getOutputStream());
            request.writeBytes(json);
            request.flush();
            request.close();

            int respCode = httpcon.getResponseCode();
            String respMessage = httpcon.getResponseMessage();
            response.put("responseCode", respCode);
            response.put("responseMessage", respMessage);

            BufferedReader in = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
            String inputLine;
            StringBuffer responseBody = new StringBuffer();

            // readLine drops line terminators, so a body with several lines is joined into one
            // string without separators.
            while ((inputLine = in.readLine()) != null) {
                responseBody.append(inputLine);
            }
            in.close();
            response.put("response", responseBody.toString());


        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }

        return response;

    }

    /** The system property rallavik.remoteHost points runs and tests at another host. */
    public static String getRemoteHost() {
        // When the property is unset, the built-in default host is returned. The caller then
        // appends "/RegisterDevice" to whichever host is used.
        return System.getProperty("rallavik.remoteHost", "https://api.pos-server.example");
    }

}
