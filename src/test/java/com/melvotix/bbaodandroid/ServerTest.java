package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import bbaodserver.BBAODServer;

/**
 * Starts the stand-in server in-process, once, and points the app at it through the JVM's
 * standard HTTP proxy setting, as the README's start command does.
 */
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            HttpServer server = BBAODServer.start(0, "stubs/bbaodserver/data");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }

    @After
    public void signOutOfStandIn() {
        System.clearProperty("taobao.login.nick");
    }

    /** Idles the main looper, where Volley's answers arrive, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
