package app.auth.errors;

import static org.junit.jupiter.api.Assertions.*;

import app.account.SyncedFile;
import app.account.UserEntry;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpTaskManagerTest {
    @TempDir
    File dir;
    AccountServer ftp;

    @AfterEach
    void stop() {
        ftp.server.stop();
    }

    private AccountServer open(String password) throws Exception {
        ftp = new AccountServer(dir, password);
        ftp.openJob(7).startNow();
        return ftp;
    }

    private UserEntry user(String name) {
        return ftp.session.getAccountPrefs().getSettingsStore().findByKey(name);
    }

    @Test
    void opensTheAccountAndListsItsFilesByRights() throws Exception {
        open("secret");
        assertEquals("completed", ftp.events.get(0));
        assertEquals("failed", ftp.lastEvent(), "onFailed is the end of a job");
        assertTrue(ftp.events.contains("cancelled:Online"));
        assertEquals("Acme.School", ftp.session.getAccount().getFullName());
        assertEquals(4, ftp.session.getFileList().size(), "prefs.txt, song.txt and two descriptors");
        RemoteFile[] seen = ftp.session.getFileList().filterItems(user("Teacher"), true, true);
        assertEquals(2, seen.length, "the descriptors only, not song.txt");
        assertTrue(seen[0].getName().endsWith(".sem"));
        assertEquals(0, ftp.session.getFileList().filterItems(user("Visitor"), true, true).length);
        seen = ftp.session.getFileList().filterItems(user("Student"), false, true);
        assertEquals(1, seen.length, "a per-file right names the plain file");
        assertEquals("song.txt.o1.sem", seen[0].getName());
    }

    @Test
    void downloadsAndUploadsAFile() throws Exception {
        open("secret");
        String local = ftp.session.getTempDir();
        Files.writeString(new File(local, "mine.txt").toPath(), "my text");
        TransferJob job = new TransferJob(8, ftp.session);
        job.addTask(FtpCommand.createRaw("song.txt", local, true, "Downloading...", true));
        job.addTask(FtpCommand.createNamed(local + "mine.txt", "mine.txt", "mine.txt", true, true, "Uploading..."));
        job.addTask(FtpCommand.createClose("Done."));
        job.startNow();
        assertEquals("failed", ftp.lastEvent());
        assertEquals("la la la", Files.readString(new File(local, "song.txt").toPath()));
        assertEquals("my text", Files.readString(ftp.remote("accounts/acme.school/mine.txt").toPath()));
        assertTrue(ftp.session.isState(FtpTaskManager.STATE_OFFLINE));
    }

    @Test
    void locksPublishesAndUnlocksASyncedFile() throws Exception {
        open("secret");
        RemoteFile entry = ftp.session.getFileList().findByName("song.txt.o1.sem");
        TransferJob info = new TransferJob(9, ftp.session);
        info.addTask(FtpCommand.createForEntry(ftp.session, entry, true, "Downloading file information..."));
        info.startNow();
        SyncedFile song = entry.getLocalDescriptor();
        Files.writeString(new File(ftp.session.getAccountDir(), "song.txt").toPath(), "new words");

        song.publish(ftp.session.getAccount(), user("Teacher"));
        assertEquals(2, song.getVersion());
        assertTrue(song.isUpToDate());
        TransferJob.modifySemaphoreFileJob(ftp.session, 10, song, user("Teacher"), true, true).startNow();

        assertEquals("failed", ftp.lastEvent());
        assertFalse(ftp.remote("accounts/acme.school/song.txt.o1.sem").exists());
        SyncedFile published = new SyncedFile(ftp.remote("accounts/acme.school/song.txt.o2.sem").getPath());
        assertEquals(2, published.getVersion());
        assertEquals("Teacher", published.getUser());
        assertEquals("new words", Files.readString(ftp.remote("accounts/acme.school/song.txt").toPath()));

        // the old name is gone, so a second writer cannot lock it
        TransferJob.modifySemaphoreFileJob(ftp.session, 11, song, user("Administrator"), true, true).startNow();
        assertTrue(ftp.lastEvent().startsWith("skipped:Unable to rename [song.txt.o1.sem]"), ftp.lastEvent());
    }

    @Test
    void readsTheAccountAndSystemPrefsAndTheBlockList() throws Exception {
        open("secret");
        assertEquals("Acme School", ftp.session.getAccountPrefs().getLicensee());
        assertEquals("ACME1", ftp.session.getAccountPrefs().getSerialNumber());
        assertTrue(ftp.session.getSystemPrefs().isBlocked("BAD1"));
        assertEquals("This copy was refunded.", ftp.session.getSystemPrefs().getBlockMessage("BAD1"));
        assertFalse(ftp.session.getSystemPrefs().isBlocked("ACME1"));
    }

    @Test
    void aBlockedSerialOrABadAccountStatusAbortsTheJob() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.settings.putValue("Licensing", "SN", "BAD1");
        ftp.openJob(7).startNow();
        assertTrue(ftp.lastEvent().startsWith("skipped:Access to this account has been denied. (SN:BAD1)"));

        ftp.settings.putValue("Licensing", "SN", "");
        ftp.put("accounts/acme.school/prefs.txt", "[Account]\nStatus=hold\nOperatorMessage=Call us.\n");
        ftp.openJob(7).startNow();
        assertEquals("skipped:Access to this account has been denied.\nCall us.", ftp.lastEvent());

        ftp.put("accounts/acme.school/prefs.txt", "[Account]\nStatus=good\nSN=OTHER\n");
        ftp.settings.putValue("Licensing", "SN", "ACME1");
        ftp.session.setCheckRegistration(true);
        ftp.openJob(7).startNow();
        assertEquals("skipped:This serial number [ACME1] is not registered with this account.", ftp.lastEvent());
    }

    @Test
    void aRefusedLoginOrADownServerAbortsTheJob() throws Exception {
        open("other");
        assertTrue(ftp.lastEvent().startsWith("skipped:Unable to connect to the server. 530"), ftp.lastEvent());
        assertTrue(ftp.session.isState(FtpTaskManager.STATE_OFFLINE));

        ftp.server.stop();
        ftp.openJob(7).startNow();
        assertTrue(ftp.lastEvent().startsWith("skipped:Unable to connect to the server."), ftp.lastEvent());
    }

    @Test
    void aFaultInATaskEndsTheJobWithTheFailureEvent() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.put("prefs.txt", "[Account]\nStatus=good\n");
        TransferJob job = new TransferJob(7, ftp.session);
        job.addTask(FtpCommand.createDownloadAccount(ftp.session)); // account prefs before any account is open
        job.startNow();
        assertTrue(ftp.lastEvent().startsWith("skipped:The online operation failed."), ftp.lastEvent());
    }

    @Test
    void aListTaskWaitsForResumeAndTheSessionRunsOneJobAtATime() throws Exception {
        open("secret");
        File prefs = ftp.remote("accounts/acme.school/prefs.txt");
        TransferJob job = new TransferJob(12, ftp.session);
        job.addTask(FtpCommand.createList("Getting account information..."));
        job.addTask(FtpCommand.createUploadAccount(ftp.session));
        ftp.session.getAccountPrefs().putValue("Account", "Licensee", "Renamed");
        job.start();
        while (!ftp.lastEvent().startsWith("started:Getting"))
            Thread.sleep(10);
        TokenException busy = assertThrows(TokenException.class, () -> ftp.openJob(13).start());
        assertTrue(busy.hasCode(TokenException.BUSY));
        assertTrue(Files.readString(prefs.toPath()).contains("Licensee=Acme School"));
        ftp.session.resumeIfPending();
        while (!ftp.lastEvent().equals("failed"))
            Thread.sleep(10);
        assertTrue(Files.readString(prefs.toPath()).contains("Licensee=Renamed"));
    }
}
