package app.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheManagerTest {

    @TempDir
    Path dir;
    HttpServer server;
    AtomicInteger hits = new AtomicInteger();

    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/books/", ex -> {
            hits.incrementAndGet();
            byte[] body = "<html>page</html>".getBytes();
            boolean found = ex.getRequestURI().getPath().endsWith("page.html");
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found)
                ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    URL url(String name) throws Exception {
        return new URL("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/books/" + name);
    }

    static class Recorder extends StateListenerAdapter {
        List<Integer> codes = new Vector<>();
        List<Integer> errors = new Vector<>();
        boolean cachedAtEnd;
        CountDownLatch done = new CountDownLatch(1);

        public void onStart(TypedValue2 value) {
            errors.add(value.getIndex());
        }

        public void onChange(TypedValue2 value) {
            codes.add(value.getIntValue());
        }

        public void onEnd(TypedValue2 value) {
            cachedAtEnd = value.isEnabled();
            done.countDown();
        }
    }

    Recorder fetch(CacheManager cache, URL url) throws Exception {
        Recorder r = new Recorder();
        cache.createWorker(url, true).startWithListener(r);
        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        return r;
    }

    @Test
    void downloadsIntoTheCacheAndFindsItThere() throws Exception {
        CacheManager cache = new CacheManager(dir.toString());
        URL page = url("page.html");
        assertFalse(cache.cacheFileExists(page));

        Recorder first = fetch(cache, page);
        assertEquals(List.of(1, 2, 3, 4, 5, 6), first.codes);
        assertTrue(first.errors.isEmpty() && first.cachedAtEnd);
        assertEquals("<html>page</html>", Files.readString(Path.of(cache.getCachedFile(page))));
        assertEquals(cache.getCachedFile(page), cache.toLocalFileUrl(page).getPath());

        Recorder again = fetch(cache, page);
        assertEquals(List.of(1, 6), again.codes);
        assertEquals(1, hits.get());
    }

    @Test
    void reportsAMissingFileAndAnUnreachableServer() throws Exception {
        CacheManager cache = new CacheManager(dir.toString());
        Recorder missing = fetch(cache, url("gone.html"));
        assertEquals(List.of(TypedValue2.LEVEL_4), missing.errors);
        assertFalse(missing.cachedAtEnd);

        URL page = url("page.html");
        fetch(cache, page);
        server.stop(0);
        cache.setUseCache(false);
        Recorder offline = fetch(cache, page);
        assertEquals(List.of(TypedValue2.LEVEL_5), offline.errors);
        assertTrue(offline.cachedAtEnd);
    }
}
