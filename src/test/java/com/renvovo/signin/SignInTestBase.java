package com.renvovo.signin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovo.AppTestBase;
import com.renvovo.stubserver.StubApiServer;

import org.junit.Before;

import java.util.List;
import java.util.stream.Collectors;

/** The sign-in tests' server (src/test/resources/signin.json) and what they read from its requests. */
abstract class SignInTestBase extends AppTestBase {

    static final String EMAIL = "lena.vogt@example.com";
    static final String PASSWORD = "Harbour2024Pw";

    @Before
    public void startSignInServer() throws Exception {
        startServer("signin.json");
    }

    /** Paths (with query) of the requests received so far. */
    List<String> paths() {
        return server.requests().stream().map(StubApiServer.Request::path).collect(Collectors.toList());
    }

    /** The JSON body of the last request to the given path. */
    JsonObject lastBody(String path) {
        String body = null;
        for (StubApiServer.Request r : server.requests())
            if (r.path().equals(path)) body = r.body();
        return new JsonParser().parse(body).getAsJsonObject();
    }
}
