/*
 * Base class for the tests. Before each test it makes sure the in-process server runs and that the
 * JVM's HTTP proxy properties point to it. After each test it clears the sign-in nick and cancels
 * Volley requests still pending. whileOffline and waitUntil are the shared tools for driving
 * asynchronous answers on Robolectric's main looper, and both assume an activity setup has created
 * MainActivity.requestQueue.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bbaodserver.BBAODServer;

/**
 * Starts the stand-in server in-process, once, and points the app at it through the JVM's
 * standard HTTP proxy setting, as the README's start command does.
 */
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        // http.proxyPort serves as the started flag, so every later test in the same JVM reuses
        // the first server.
        if (System.getProperty("http.proxyPort") == null) {
            // Port 0 lets the OS pick a free port, which is then read back from the server's
            // address.
            HttpServer server = BBAODServer.start(0, "stubs/bbaodserver/data");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }

    @After
    public void signOutOfStandIn() {
        // Clearing the nick leaves the next test signed out.
        System.clearProperty("taobao.login.nick");
    }

    /** An answer that came after its test would lay out that test's views while the next starts. */
    @After
    public void cancelRequestsStillOnTheirWay() {
        if (MainActivity.requestQueue != null) {
            // A predicate that accepts every request cancels all of them, whatever their tag.
            MainActivity.requestQueue.cancelAll(request -> true);
        }
    }

    /**
     * Runs the action with the server out of reach (the proxy on a closed port) until a request
     * whose URL holds part has failed.
     */
    public static void whileOffline(String part, Runnable action) {
        List<String> failed = new ArrayList<>();
        // Volley calls finished listeners for failed requests too, so an unreachable server is
        // recorded here.
        RequestQueue.RequestFinishedListener<Object> listener = (Request<Object> request) -> failed.add(request.getUrl());
        MainActivity.requestQueue.addRequestFinishedListener(listener);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            action.run();
            waitUntil(() -> failed.stream().anyMatch(url -> url.contains(part)));
        } finally {
            System.setProperty("http.proxyPort", port);
            MainActivity.requestQueue.removeRequestFinishedListener(listener);
        }
    }

    /** Idles the main looper, where Volley's answers arrive, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds with a 10 ms sleep each, about four seconds plus idling time, before
        // giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle and check, and the assert fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
