package school.gradebook;

import static org.junit.jupiter.api.Assertions.*;

import app.account.ServerConfig;
import app.util.IniFile;
import app.util.TextCodec;
import ipas.AppConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.swing.SwingUtilities;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncDialogTest {

    @TempDir
    Path dir;

    private SyncDialog librarian(String host) throws Exception {
        IniFile login = new IniFile(AppConstants.dat2CompressedFile); // the shipped log-on, on the test's server
        login.putValue("FTP", "H", host);
        IniFile settings = new IniFile();
        settings.putValue("FTP", "LocalPath", "local/");
        settings.putValue("FTP", "OfflineMirror", "mirror/");
        settings.putValue("Licensing", "SN", "SN-1");
        settings.putValue("Licensing", "ComputerID", "CID1");
        SyncDialog librarian = new SyncDialog(null, login, "FTP", settings, new TextCodec(), dir + "/");
        librarian.setRemoteSubPath("/school1");
        return librarian;
    }

    private Path local(String name) {
        return dir.resolve("local/" + name);
    }

    private StatusEvent run(SyncDialog librarian) throws Exception {
        CompletableFuture<StatusEvent> end = new CompletableFuture<>();
        librarian.addSyncListener(new SyncListener() {
            public void onFinished(StatusEvent e) { end.complete(e); }
            public void onError(StatusEvent e) { end.complete(e); }
        });
        SwingUtilities.invokeLater(librarian::showDialog);
        if (!librarian.isOffline()) SwingUtilities.invokeLater(() -> librarian.onStartClicked(null));
        return end.get(30, TimeUnit.SECONDS);
    }

    /** Lists the account, downloads the roster and (after the log-in) s1's assignment sheet, uploads s1's log. */
    private void syncStudent(SyncDialog librarian, String course) throws Exception {
        Files.writeString(local("s1.alee.log"), "log of s1");
        String root = librarian.getLocalRoot();
        librarian.resetQueue(1);
        librarian.enqueueTask(ServerRequest.forSite("Opening the online school account."));
        librarian.enqueueTask(ServerRequest.forRoster(root));
        librarian.enqueueTask(ServerRequest.forStudentAssignments(root, "s1", "alee"));
        librarian.enqueueTask(ServerRequest.forSave(root + "s1.alee.log", "s1.alee.log", true, true, "Uploading."));
        assertNull(run(librarian).getFailureMessage());
        assertEquals("Ann Lee", new StudentRoster(local("students.lst").toString()).findStudent("s1").getFullName());
        assertArrayEquals(Files.readAllBytes(Path.of(course + "100.asn")), Files.readAllBytes(local("100.asn")));
    }

    @Test
    void syncsSchoolAccountWithFtpServer() throws Exception {
        Path account = Files.createDirectories(dir.resolve("server/school1"));
        String course = GradebookTest.course(Files.createDirectories(dir.resolve("course")));
        for (String name : new String[] {"students.lst", "100.asn"})
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(account.resolve(name + ".zip")))) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(Path.of(course + name)));
            }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        ServerConfig school = new ServerConfig(AppConstants.ftp3CompressedFile, new TextCodec());
        user.setName(school.getFtpUser());
        user.setPassword(school.getFtpPassword());
        user.setHomeDirectory(dir.resolve("server").toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            syncStudent(librarian("127.0.0.1:" + factory.getListener("default").getPort()), course);
            try (ZipFile uploaded = new ZipFile(account.resolve("s1.alee.log.zip").toFile())) {
                assertEquals("log of s1", new String(uploaded.getInputStream(uploaded.getEntry("s1.alee.log")).readAllBytes()));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void usesOfflineMirrorInsteadOfServer() throws Exception {
        String mirror = GradebookTest.course(Files.createDirectories(dir.resolve("mirror")));
        SyncDialog librarian = librarian("127.0.0.1");
        assertTrue(librarian.setOffline(true));
        librarian.setHideOnLogoff(false);
        syncStudent(librarian, mirror);
        assertEquals("log of s1", Files.readString(Path.of(mirror + "s1.alee.log")));
        SwingUtilities.invokeAndWait(() -> librarian.onStartClicked(null)); // Finish
        assertFalse(librarian.isVisible());
    }

    @Test
    void logsStudentInAgainstRoster() throws Exception {
        SyncDialog librarian = librarian("127.0.0.1");
        GradebookTest.course(local(""));
        assertEquals(100, librarian.resolveStudentId("s1.alee"));
        assertEquals(ScoreException.ERROR_PASSWORD, assertThrows(ScoreException.class, () -> librarian.resolveStudentId("s1.bkay")).offset);
        assertEquals(ScoreException.ERROR_STUDENT_NOT_FOUND, assertThrows(ScoreException.class, () -> librarian.resolveStudentId("s9.x")).offset);
    }

    @Test
    void refusesAccountNotRegisteredToThisSerial() throws Exception {
        Files.createDirectories(dir.resolve("mirror"));
        Files.writeString(dir.resolve("mirror/prefs.txt"), "[Account]\nStatus=good\nSN=SN-9\n[Install]\nValidCIDs=CID1\n");
        SyncDialog librarian = librarian("127.0.0.1");
        librarian.setOffline(true);
        librarian.resetQueue(1);
        librarian.enqueueTask(ServerRequest.forAccountSettings(librarian.getLocalRoot()));
        assertEquals(ScoreException.ERROR_ACCESS_DENIED, run(librarian).getFailureCode());
    }
}
