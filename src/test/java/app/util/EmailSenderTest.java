package app.util;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailSenderTest {

    @TempDir
    Path dir;

    GreenMail server;
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<String> errors = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() {
        server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        server.setUser("ann@school.org", "ann@school.org", "secret");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** sends as VBookCoordinator and UserFilesPanel do, from an [EmailService] section, and waits for the end */
    private EmailSender send(int port1, int port2, String password, CheckGroup group, boolean keep) throws Exception {
        Path ini = dir.resolve("user.ini");
        Files.writeString(ini, "[EmailService]\nName=Custom Service\nServer=127.0.0.1\nPort1=" + port1
                + "\nPort2=" + port2 + "\nAuthentication=true\nSSL=false\nFormat=0\n");
        Path take = dir.resolve("take1.wav");
        Files.write(take, new byte[12000]);
        EmailServiceConfig service = new EmailServiceConfig(new IniFile(ini.toString()));
        EmailSender sender = new Notifier(service, "ann@school.org", password).createTask(group);
        sender.setRemoveWhenDone(!keep);
        CommandSpec mail = new CommandSpec();
        mail.setVersion("ann@school.org");
        mail.setName("teacher@school.org");
        mail.setCategory("Lesson 3 from Ann");
        mail.setNotes("My recording.");
        Vector<String> items = new Vector<>();
        items.add(take.toString());
        mail.setItems(items);
        CountDownLatch done = new CountDownLatch(1);
        sender.sendWith(mail, new Listener() {
            public void onAdd(TypedValue value) {
                errors.add(value.getIndex() + ":" + value.getString());
            }

            public void onRemove(TypedValue value) {
                states.add(value.getIntValue());
                if (value.matchesIntValue(TypedValue.TYPE_4))
                    done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return sender;
    }

    @Test
    void sendsMailWithAttachment() throws Exception {
        CheckGroup group = new CheckGroup();
        EmailSender sender = send(server.getSmtp().getPort(), -1, "secret", group, false);

        assertEquals(List.of(TypedValue.TYPE_1, TypedValue.TYPE_2, TypedValue.TYPE_3, TypedValue.TYPE_4), states);
        assertTrue(errors.isEmpty());
        assertEquals(TypedValue.MODE_0, sender.getErrorState());
        assertEquals(100, sender.getProgress());
        assertEquals(0, group.getItems().length);
        MimeMessage[] got = server.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("Lesson 3 from Ann", got[0].getSubject());
        assertEquals("ann@school.org", got[0].getFrom()[0].toString());
        MimeMultipart parts = (MimeMultipart) got[0].getContent();
        assertEquals("My recording.", parts.getBodyPart(0).getContent().toString().trim());
        assertEquals("take1.wav", parts.getBodyPart(1).getFileName());
        assertEquals(12000, parts.getBodyPart(1).getInputStream().readAllBytes().length);
    }

    @Test
    void triesTheFallbackPortWhenTheFirstIsUnreachable() throws Exception {
        CheckGroup group = new CheckGroup();
        EmailSender sender = send(closedPort(), server.getSmtp().getPort(), "secret", group, true);

        assertEquals(TypedValue.MODE_0, sender.getErrorState());
        assertTrue(states.contains(TypedValue.TYPE_3));
        assertEquals(1, server.getReceivedMessages().length);
        assertArrayEquals(new EmailSender[] {sender}, group.getItems());
        assertTrue(group.allPassed());
    }

    @Test
    void reportsRefusedLoginAndUnreachableServer() throws Exception {
        CheckGroup group = new CheckGroup();
        EmailSender refused = send(server.getSmtp().getPort(), -1, "wrong", group, false);

        assertEquals(TypedValue.MODE_2, refused.getErrorState());
        assertEquals(List.of(TypedValue.MODE_2 + ":Unable to send through mail port."), errors);
        assertFalse(states.contains(TypedValue.TYPE_3));
        assertEquals(0, server.getReceivedMessages().length);

        states.clear();
        errors.clear();
        EmailSender unreachable = send(closedPort(), closedPort(), "secret", group, false);
        assertTrue(unreachable.isErrorState(TypedValue.MODE_2));
        assertEquals(List.of(TypedValue.MODE_2 + ":Unable to send through mail port."), errors);
        assertFalse(states.contains(TypedValue.TYPE_3));
    }
}
