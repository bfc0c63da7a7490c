package ipas.media.list;

import static ipas.account.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import ipas.command.CommandBase;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Media Downloader as VBOOK_MEDIA_MANAGER opens it, with the book's media list on the publisher's server. */
class MediaDownloaderTest {
	@TempDir
	static Path home;
	static PublisherFixture publisher;

	@BeforeAll
	static void startProgram() throws Exception {
		publisher = new PublisherFixture(home);
	}

	@AfterAll
	static void endProgram() {
		publisher.close();
	}

	@Test
	void downloadsACheckedEntryIntoMediaDownloads() throws Exception {
		publisher.put("groupA/book1/media.list.ini", "[Audio]\nTrack 1=a/t1.ogg;Audio/;5\nTrack 2=a/t2.ogg;Audio;5\nTrack 3=a/t3.zip;Audio/;5\n");
		publisher.put("a/t1.ogg", "OggS track one");
		publisher.put("a/t2.ogg", "OggS track two");
		publisher.put("a/t3.zip", "not a zip");
		CommandBase step = start(publisher.program.runner(home, "SCRIPT=Media/ID=6/\nmedia: VBOOK_MEDIA_MANAGER=/\n"), "media");
		MediaDownloaderPanel media = panel(step, MediaDownloaderPanel.class);
		JTable table = find(media, JTable.class, null);
		waitFor("the media list", () -> table.getRowCount() == 4);
		SwingUtilities.invokeAndWait(() -> { table.setValueAt(true, 1, 0); table.setValueAt(true, 2, 0); table.setValueAt(true, 3, 0); });
		press(media, "  Get Selected Items");
		SwingUtilities.invokeLater(() -> { // the downloads end before their listeners hear of it
			try { Thread.sleep(1000); } catch (InterruptedException e) { }
		});
		answer("The \"Media Downloader\" has downloaded all of your selected items.", "OK");
		SwingUtilities.invokeAndWait(() -> {});
		for (Window w : Window.getWindows()) // one summary, not a second one
			assertFalse(w.isShowing() && find(w, Component.class, "The \"Media Downloader\" has downloaded") != null);
		Path track = Path.of(publisher.books.getInitTrigger().getDownloadsUrl(), "Audio", "Track 1.ogg");
		assertEquals("OggS track one", Files.readString(track));
		assertEquals("OggS track two", Files.readString(track.resolveSibling("Track 2.ogg")), "a folder named without a slash");
		window("There was a problem installing downloaded file(s)."); // Track 3 does not unzip
	}
}
