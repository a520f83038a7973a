package com.veldenex.islamicishtehar;

import org.junit.After;
import org.junit.Before;

import standin.AppServerStandIn;

/** A test that runs the app against a fresh app server stand-in (see TestScreens.startServer). */
abstract class StandInCase {

    protected AppServerStandIn server;

    @Before
    public void startServer() {
        server = TestScreens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
