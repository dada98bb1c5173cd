/*
 * Checks HttpSender.execute against an HttpServer bound to a free local port. Its one handler
 * records the method, raw query, Content-Type and body of the last request into fields that the
 * tests then assert on. The body is decoded as ISO-8859-1, so every byte becomes one char and
 * multipart bytes, non-ASCII included, can be compared exactly. The path chooses the reply:
 * /missing gives 404 with a body, /empty gives 404 with none, and any other path gives 200 "ok".
 */
package evlevan.in.detgen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each request form HttpSender sends, against a server on this machine. */
public class HttpSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String method;
    private String query;
    private String contentType;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            if (exchange.getRequestURI().getPath().equals("/empty")) {
                // A length of -1 sends no response body at all.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] reply = (missing ? "not here" : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpRequest request(String method, String path) {
        HttpRequest request = new HttpRequest();
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        request.setMethod(method);
        // The space in "98 76" shows which encoding each request form uses: "+" when URL-encoded,
        // and raw inside a multipart part.
        request.addFormField("phone_number", "98 76");
        return request;
    }

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        // ISO-8859-1 writes each char below 256 as exactly one byte, so the file holds the same
        // bytes the body assertions look for.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void getAndUrlEncodedPost() {
        assertEquals("ok", HttpSender.execute(request("GET", "/check")));
        assertEquals("GET", method);
        // GET puts the fields in the query string; startsWith allows anything the sender appends
        // after the field.
        assertTrue(query, query.startsWith("phone_number=98+76"));

        assertEquals("ok", HttpSender.execute(request("POST", "/check")));
        assertEquals("POST", method);
        // A POST without files sends exactly the URL-encoded fields as its body.
        assertEquals("phone_number=98+76", body);
    }

    @Test
    public void multipartPostCarriesEachFile() throws Exception {
        HttpRequest request = request("POST", "/upload");
        request.addFormField("city", "Δελφοί");
        request.getFileParams().put("doc", file("notes.txt", "plain text"));
        Map<String, File> photos = new HashMap<String, File>();
        photos.put("front", file("img.jpg", "\u00ff\u00d8jpeg bytes"));
        photos.put("back", file("scan", "scan bytes"));
        // Files from a map are sent under the name "photos[]", with the map key plus the original
        // file's extension as the filename, for example "front" and img.jpg give "front.jpg".
        request.getMultiFileParams().put("photos", photos);
        // Files from an array are sent under "scans[]" and keep their own file names.
        request.getFileArrayParams().put("scans", new File[]{file("page.png", "png bytes")});

        assertEquals("ok", HttpSender.execute(request));
        assertTrue(contentType, contentType.startsWith("multipart/form-data;boundary="));
        // The boundary is everything after the first "=", since the header has no space after ";".
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        assertTrue(body.contains("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"phone_number\"\r\n\r\n98 76"));
        assertTrue(body.contains("name=\"city\"\r\n\r\n" + new String("Δελφοί".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
        // The part's Content-Type follows the file's extension: .txt gives text/plain, .jpg
        // image/jpeg and .png image/png.
        assertTrue(body.contains("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"notes.txt\""
                + "\r\nContent-Type: text/plain\r\n\r\nplain text"));
        assertTrue(body.contains("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"photos[]\"; filename=\"front.jpg\""
                + "\r\nContent-Type: image/jpeg\r\n\r\n\u00ff\u00d8jpeg bytes"));
        // A file name without an extension gives the key alone.
        assertTrue(body.contains("name=\"photos[]\"; filename=\"back\"\r\n"));
        assertTrue(body.contains("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"scans[]\"; filename=\"page.png\""
                + "\r\nContent-Type: image/png\r\n\r\npng bytes"));
        // The body ends with the closing boundary and no line break after it.
        assertTrue(body.endsWith("\r\n--" + boundary + "--"));
    }

    @Test
    public void errorReplyAndRefusedConnection() throws Exception {
        // An error status still returns the reply body as the result.
        assertEquals("not here", HttpSender.execute(request("GET", "/missing")));
        // A 404 without a body returns an empty string.
        assertEquals("", HttpSender.execute(request("GET", "/empty")));

        int port = server.getAddress().getPort();
        server.stop(0);
        HttpRequest refused = request("POST", "/check");
        refused.setUrl("http://127.0.0.1:" + port + "/check");
        // With the server stopped, execute returns the exception's text instead of throwing.
        assertTrue(HttpSender.execute(refused).startsWith("java.net.ConnectException"));
    }
}
