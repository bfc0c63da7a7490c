package ipas.vbook;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserProfileTest {
    @TempDir
    File dir;

    private AppConfig catalog(String products, int total) throws Exception {
        File ini = new File(dir, "publisher.settings.ini");
        Files.write(ini.toPath(), ("[Products]\n" + products + "[Security]\nTotalProducts=" + total
                + "\n[Password Email]\nSubject=s\nContent=c\n[Teacher Email]\nSubject=s\nContent=c\n").getBytes());
        return new AppConfig(ini.toURI().toURL());
    }

    @Test
    void aSavedProfileIsFoundAgainWithItsPasswordAndProducts() throws Exception {
        String root = dir.getPath() + "/Practice Studio/";
        UserProfile ann = new UserProfile(root, "Ann", "Lee");
        ann.setPassword("pw");
        ann.addProduct("KEY", catalog("P1=Book One;groupA;book1;30;5\n", 1).findConfigProduct("P1"));
        assertTrue(ann.trySave(false));

        UserProfile found = new ProfileList(root).findProfile("ann", "LEE");
        assertNotNull(found);
        assertFalse(found.checkPassword("wrong"));
        assertTrue(found.checkPassword("pw"));
        assertFalse(found.needsEmailService());
        assertEquals("Book One", found.findProduct("P1").getProductName());
        assertEquals("KEY", found.findProduct("P1").getKey());
    }

    @Test
    void productsLoadOnlyWhenTheirCountMatchesTheSecurityTotal() throws Exception {
        assertNull(catalog("P1=Book One;groupA;book1\nP2=Book Two;groupA;book2\n", 1).findConfigProduct("P1"));
        AppConfig valid = catalog("P1=Book One;groupA;book1\nP2=Book Two;groupA;book2\n", 2);
        assertTrue(valid.isProductsValid());
        assertEquals(2, valid.findProducts("groupA").length);
    }

    @Test
    void aProductExpiresAfterItsDaysAndWarnsInTheLastOnes() throws Exception {
        String root = dir.getPath() + "/";
        File profileDir = new File(root + "Ann Lee");
        profileDir.mkdirs();
        long day = 86400000L;
        long now = System.currentTimeMillis();
        Files.write(new File(profileDir, "profile.ini").toPath(), ("[SignIn]\nFirstName=Ann\nLastName=Lee\n"
                + "[EmailService]\nName=none\n[Products]\n"
                + "OLD=Old Book;g;old;" + (now - 40 * day) + ";;30;0;K\n"
                + "NEAR=Near Book;g;near;" + (now - 25 * day) + ";;30;10;K\n"
                + "NEW=New Book;g;new;" + now + ";;30;10;K\n"
                + "FREE=Free Book;g;free;" + (now - 400 * day) + ";;0;0;K\n").getBytes());
        UserProfile ann = new UserProfile(profileDir.getPath() + "/");
        assertFalse(ann.needsEmailService());
        assertTrue(ann.findProduct("OLD").hasExpired());
        assertFalse(ann.findProduct("NEAR").hasExpired());
        assertTrue(ann.findProduct("NEAR").isExpired());
        assertFalse(ann.findProduct("NEW").isExpired());
        assertFalse(ann.findProduct("FREE").hasExpired());

        ann.findProduct("OLD").addUsage(30);
        assertFalse(ann.findProduct("OLD").hasExpired());
    }

    @Test
    void aCopyKeepsItsNewName() throws Exception {
        String root = dir.getPath() + "/";
        UserProfile ann = new UserProfile(root, "Ann", "Lee");
        ann.setTeacherEmail("t@example.org");
        assertTrue(ann.trySave(false));

        UserProfile copy = new UserProfile(root, ann, "Anne", "Lee");
        assertEquals("Anne Lee", copy.getFullName());
        assertEquals("t@example.org", copy.getTeacherEmail());
        assertEquals(root + "Anne Lee/profile.ini", copy.getProfileFile());
    }

    @Test
    void settingsWithoutEmailSectionsStillLoadTheirProducts() throws Exception {
        File ini = new File(dir, "publisher.settings.ini");
        Files.write(ini.toPath(), "[Products]\nP1=Book One;groupA;book1\n[Security]\nTotalProducts=1\n".getBytes());
        assertEquals("Book One", new AppConfig(ini.toURI().toURL()).findConfigProduct("P1").getTitle());
    }
}
