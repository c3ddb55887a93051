package com.branevex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevex.ServerUtilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backup upload (ServerUtilities.postWithFile / postWithFileProgress) against a local server:
 * what the multipart body holds and what the caller gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipartUploadTest {

    private HttpServer server;
    private String url;
    private volatile String contentType;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/uploadBackup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                body = bytes.toString("UTF-8");
                byte[] reply = "  0\n\n".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/uploadBackup";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static File backupFile(String content) throws Exception {
        File file = File.createTempFile("backup", ".gz");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void postWithFile_sendsEachParamAsAFieldAndTheFileLastAsPartFile() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", "mv.config.gz");
        params.put("userId", "u-42");
        File file = backupFile("BACKUP-BYTES");

        String reply = ServerUtilities.postWithFile(url, params, file);

        // the reply is trimmed
        assertEquals("0", reply);
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"name\"\r\n"));
        assertTrue(body.contains("\r\n\r\nmv.config.gz\r\n--" + boundary));
        assertTrue(body.contains("\r\n\r\nu-42\r\n--" + boundary));
        int filePart = body.indexOf("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"");
        assertTrue(body, filePart > body.indexOf("name=\"userId\""));
        assertTrue(body.contains("\r\n\r\nBACKUP-BYTES\r\n--" + boundary + "--"));
    }

    @Test
    public void postWithFileProgress_recordsTheBodyLengthAndReportsUpToIt() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("version", "1");
        final long[] last = new long[2];

        ServerUtilities.postWithFileProgress(url, params, backupFile("0123456789"), new ProgressListener() {
            @Override
            public void onUpload(long uploaded, long fileLength) {
                last[0] = uploaded;
                last[1] = fileLength;
            }
        });

        assertEquals(body.getBytes("UTF-8").length, ServerUtilities.lastUploadLength);
        assertEquals(ServerUtilities.lastUploadLength, last[0]);
        assertEquals(ServerUtilities.lastUploadLength, last[1]);
    }
}
