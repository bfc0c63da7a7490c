package ipas.files.recordings;

import static ipas.account.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import ipas.command.CommandBase;
import ipas.media.list.PublisherFixture;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** My Files as VBOOK_MYFILES_MANAGER opens it for Ann Lee, who has made a recording in the book. */
class UserFilesTest {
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

	/** presses the delete button in the first row */
	static void delete(JTable table) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(0, table.getColumnCount() - 1);
			Component editor = table.getEditorComponent();
			SwingUtilities.invokeLater(((AbstractButton) editor)::doClick);
		});
	}

	@Test
	void listsARecordingKeepsItWhenAskedAndDeletesIt() throws Exception {
		Path take = Files.createDirectories(Path.of(publisher.ann.getProfileDir(), "Book One")).resolve("take1.wav");
		Files.write(take, new byte[44]);
		Path other = take.resolveSibling("take2.wav"); // saved in the same second
		Files.write(other, new byte[44]);
		Files.setLastModifiedTime(other, Files.getLastModifiedTime(take));
		CommandBase step = start(publisher.program.runner(home, "SCRIPT=Files/ID=5/\nfiles: VBOOK_MYFILES_MANAGER=/\n"), "files");
		UserFilesPanel files = panel(step, UserFilesPanel.class);
		JTable table = find(files, JTable.class, null);
		waitFor("the recordings", () -> table.getRowCount() == 2);

		delete(table);
		answer("Okay to delete this file?", "No");
		assertTrue(Files.exists(take) && Files.exists(other));
		assertEquals(2, table.getRowCount());

		delete(table);
		answer("Okay to delete this file?", "Yes");
		waitFor("the row to go", () -> table.getRowCount() == 1);
		assertTrue(Files.exists(take) != Files.exists(other), "the one take is deleted");
	}
}
