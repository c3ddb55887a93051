package com.branevex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevex.db.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The phone number update (users/phone/set) against a local server: the caller gets the server's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserClientPhoneTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String path;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/services/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                path = exchange.getRequestURI().getPath();
                byte[] reply = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        System.setProperty("branevex.server.url", "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("branevex.server.url");
        server.stop(0);
    }

    private static User user() {
        User user = new User();
        user.setId("u1");
        user.setFirstName("Asha");
        user.setLastName("Rao");
        return user;
    }

    @Test
    public void updatePhoneNumber_givesFalseWhenTheServerRefusesTheNumber() {
        answer = "false";
        assertFalse(new UserClient(RuntimeEnvironment.getApplication(), user()).updatePhoneNumber("+919876543210", false));
        assertEquals("/services/api/users/phone/set", path);

        answer = "true";
        assertTrue(new UserClient(RuntimeEnvironment.getApplication(), user()).updatePhoneNumber("+919876543210", false));
    }
}
