package app.account;

import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasterLookupTest {
    @TempDir
    File dir;

    @Test
    void readsTheMasterSwitchesFromTheWebServerNamedInTheSettings() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "[System]\nPPTEnabled=false\n[Text]\nPPTDisabledNote=Closed for repairs.\n".getBytes(StandardCharsets.UTF_8);
        http.createContext("/ppt/switches.ini", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            IniFile settings = new IniFile(new File(dir, "settings.ini").getPath());
            settings.putValue("MasterSwitches", "IP", "127.0.0.1:" + http.getAddress().getPort());
            settings.putValue("MasterSwitches", "Path", "ppt/switches.ini");
            CompletableFuture<IniFile> found = new CompletableFuture<>();
            new MasterLookup(settings) {
                public void handleSettings(IniFile switches) {
                    found.complete(switches);
                }
            }.start();
            IniFile switches = found.get(10, TimeUnit.SECONDS);
            assertFalse(switches.getBoolean("System", "PPTEnabled", true));
            assertEquals("Closed for repairs.", switches.getValue("Text", "PPTDisabledNote", ""));
        } finally {
            http.stop(0);
        }
    }
}
