/*
 * Checks that a BBAODRequest carries the app's trace tag in its URL and headers the server uses to
 * tell users apart. Unsigned, it gets a 401. Once a nick is stored in the shared preferences, the
 * same request object yields that user's rank, so getHeaders must read the nick when called, not
 * when the request is built. The get helper replays the request's URL and headers over a plain
 * HttpURLConnection, outside Volley.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvotix.bbaodandroid.lib.BBAODRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BBAODRequestTest extends ServerTest {

    @Test
    public void signedRequestIsAcceptedAsItsUserOnly() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BBAODRequest request = new BBAODRequest(0, BBAODRequest.getBBAODHost() + "/process/mobile_service/user.process.php", null, null);
        assertTrue(request.getUrl().endsWith("user.process.php?tracelog=android2"));
        assertEquals("401", get(request));

        MainActivity.preferences.edit().putString("taobaoNick", "bbaod_bob").commit();
        assertTrue(get(request).contains("\"rank\":\"356\""));
    }

    private static String get(BBAODRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Any status but 200 comes back as its number as text, so an unsigned request compares
        // equal to "401".
        if (connection.getResponseCode() != 200) return "" + connection.getResponseCode();
        // The \\A delimiter matches only at the start of input, so next() returns the whole body
        // as one token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
