package net.cynelin.distserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the distribution server, for runs and tests on this machine: a JDK HTTP
 * server on 127.0.0.1 that serves, from the data folder stubs/distserver/ (relative to the project
 * folder, where Maven runs),
 * <ul>
 * <li>GET &lt;prefix&gt;/rest/publication/load/&lt;apiKey&gt;: publications/&lt;apiKey&gt;.json with
 * "{base}" replaced by http://&lt;Host header&gt;&lt;prefix&gt;; 403 for an unknown key, 404 for a
 * deeper path,</li>
 * <li>GET &lt;prefix&gt;/documents/&lt;entityName&gt;/&lt;file&gt;: a file of documents/&lt;entityName&gt;/,</li>
 * <li>GET and HEAD &lt;prefix&gt;/documents/&lt;entityName&gt;.zip: that folder zipped (files at the zip's
 * root), with Content-Length.</li>
 * </ul>
 * Documents named in access-codes.properties are served only with a matching X-AccessCode header.
 * Requests may come through an HTTP proxy setting, so only the path of the request uri counts.
 */
public class DistServer {
    private static final String LOAD = "/rest/publication/load/";
    private static final String DOCUMENTS = "/documents/";

    private final HttpServer mServer;
    private final File mData;
    private final Properties mAccessCodes = new Properties();

    private DistServer() throws IOException {
        mData = new File("stubs/distserver");
        InputStream in = new FileInputStream(new File(mData, "access-codes.properties"));
        try {
            mAccessCodes.load(in);
        } finally {
            in.close();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "DistServer");
                t.setDaemon(true);
                return t;
            }
        }));
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static DistServer start() throws IOException {
        DistServer server = new DistServer();
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int load = path.indexOf(LOAD);
        int documents = path.indexOf(DOCUMENTS);
        if (path.contains("..")) {
            send(exchange, 404, null, null);
        } else if (load >= 0) {
            String key = path.substring(load + LOAD.length());
            File json = new File(mData, "publications/" + key + ".json");
            if (key.contains("/")) {
                send(exchange, 404, null, null);
                return;
            }
            if (key.isEmpty() || !json.isFile()) {
                send(exchange, 403, null, null);
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, load);
            String body = new String(Files.readAllBytes(json.toPath()), "UTF-8").replace("{base}", base);
            send(exchange, 200, "application/json", body.getBytes("UTF-8"));
        } else if (documents >= 0) {
            String name = path.substring(documents + DOCUMENTS.length());
            int slash = name.indexOf('/');
            boolean zip = slash < 0 && name.endsWith(".zip");
            String entity = zip ? name.substring(0, name.length() - 4) : name.substring(0, Math.max(slash, 0));
            File folder = new File(mData, "documents/" + entity);
            File file = zip ? folder : new File(folder, name.substring(slash + 1));
            String code = mAccessCodes.getProperty(entity);
            if (entity.isEmpty() || (zip ? !folder.isDirectory() : !file.isFile())) {
                send(exchange, 404, null, null);
            } else if (code != null && !code.equals(exchange.getRequestHeaders().getFirst("X-AccessCode"))) {
                send(exchange, 403, null, null);
            } else if (zip) {
                send(exchange, 200, "application/zip", zip(folder));
            } else {
                send(exchange, 200, name.endsWith(".xml") ? "text/xml" : "image/png", Files.readAllBytes(file.toPath()));
            }
        } else {
            send(exchange, 404, null, null);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** HEAD gets the headers of GET (Content-Length included) and no body. */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
