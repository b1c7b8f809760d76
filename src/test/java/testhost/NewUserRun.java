package testhost;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

/**
 * One run of the map program for a test class: the map service stand-in, then a new user's
 * start-up up to the main menu (Host.startAsNewUser); each test goes on from the screen the
 * previous one left.
 */
public abstract class NewUserRun {

    private static HttpServer service;

    @BeforeClass
    public static void startUpAsNewUser() throws Exception {
        service = Host.startMapService();
        Host.startAsNewUser();
    }

    @AfterClass
    public static void stopMapService() {
        service.stop(0);
    }
}
