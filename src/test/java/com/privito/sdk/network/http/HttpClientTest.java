/*
 * Tests HttpClient against a StandInServer started in a fresh temporary folder for each test,
 * covering a GET, a PUT of a file body and a POST answered with a redirect. TextHandler reads
 * every response, success or error, as the status code, a colon and the body, so one string shows
 * both. The server records each request's method, headers and body in server.requests for the
 * checks.
 */
package com.privito.sdk.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privito.sdk.utils.IoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;

    /**
     * The status-code prefix makes a 404 with an empty body read as 404:, so error responses can
     * be asserted like successful ones.
     */
    private static class TextHandler extends ResponseHandler<String> {
        @Override
        protected String readString(int statusCode, InputStream in) throws IOException {
            return statusCode + ":" + new String(IoUtils.readBytes(in), "UTF-8");
        }
    }

    @Before
    public void setUp() throws IOException {
        // Each test gets its own served folder, and tearDown stops the server.
        server = StandInServer.start(temp.newFolder("www"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpResponse<String> execute(HttpRequest.Builder request) throws IOException {
        return new HttpClient().execute(request.build(), new TextHandler());
    }

    @Test
    public void getIsReadThroughTheHandlerAndAMissingFileThroughTheErrorStream() throws IOException {
        Files.write(new File(server.folder, "hello.txt").toPath(), "hello".getBytes("UTF-8"));
        // hello.txt?x=1 still serves hello.txt. A missing path reaches readString through the
        // error stream with status 404 and an empty body.
        HttpResponse<String> response = execute(new HttpRequest.Builder().setUrl(server.url() + "/hello.txt?x=1"));
        assertEquals(200, response.getStatusCode());
        assertEquals("200:hello", response.getContent());
        assertEquals("404:", execute(new HttpRequest.Builder().setUrl(server.url() + "/nope")).getContent());
        assertEquals("GET", server.requests.get(0).method);
    }

    @Test
    public void putSendsTheWholeFileWithItsHeaders() throws IOException {
        // 20000 bytes of i cast to byte cycle through all 256 values, so a dropped or reordered
        // chunk changes the bytes being compared.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = temp.newFile("signals");
        Files.write(file.toPath(), data);
        HttpResponse<String> response = execute(new HttpRequest.Builder()
                .setMethod(HttpMethod.PUT)
                .setUrl(server.url() + "/upload/signals")
                .addHeader("Privito-Visitor-Id", "abc")
                .setBody(new FileBody(file, "application/octet-stream")));
        assertEquals(201, response.getStatusCode());
        StandInServer.Request request = server.requests.get(0);
        assertEquals("PUT", request.method);
        assertEquals("abc", request.headers.get("privito-visitor-id"));
        assertEquals("application/octet-stream", request.headers.get("content-type"));
        // Content-Length equals the file size of 20000, and both the recorded body and the stored
        // file must match byte for byte.
        assertEquals("20000", request.headers.get("content-length"));
        assertArrayEquals(data, request.body);
        assertArrayEquals(data, Files.readAllBytes(new File(server.folder, "upload/signals").toPath()));
    }

    @Test
    public void redirectIsNotFollowed() throws IOException {
        // /es is a directory in the served folder, and the server answers the POST to it with 301.
        new File(server.folder, "es").mkdir();
        HttpResponse<String> response = execute(new HttpRequest.Builder()
                .setMethod(HttpMethod.POST)
                .setUrl(server.url() + "/es")
                .setBody(new StringBody("{}", "application/json")));
        // The 301 is returned as is, with only one request recorded, so the client did not follow
        // the redirect. The JSON body arrived intact.
        assertEquals(301, response.getStatusCode());
        assertEquals(1, server.requests.size());
        assertEquals("{}", new String(server.requests.get(0).body, "UTF-8"));
    }
}
