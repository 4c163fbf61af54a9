package com.talvivex.android.tc.slide.web;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** A page test with the stub server running for the whole test class. */
public abstract class ServerPageTestBase extends WebPageTestBase {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
