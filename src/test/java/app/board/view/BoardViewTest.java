package app.board.view;

import static org.junit.jupiter.api.Assertions.*;

import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.cast.Performer;
import app.grid.GridView;
import app.grid.Terminal;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BoardViewTest {
	@Test
	void paintsPageAndFindsYardLineAtPerformer() throws Exception {
		DrillFile drill = DrillFileTest.sampleDrill();
		GridView grid = new GridView();
		BoardView board = new BoardView(grid, drill);
		JFrame frame = new JFrame();
		frame.add(board);
		frame.pack();
		board.setSize(400, 240);
		grid.setSize(400, 240);
		SwingUtilities.invokeAndWait(() -> {}); // the resize events renew the buffers on the event thread first
		board.loadData(drill.getGrid());
		drill.applyView(grid);
		StringWriter record = new StringWriter();
		board.setWriter(new BufferedWriter(record));
		drill.setSelectedPage((short) 1, 0);

		BufferedImage image = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
		board.paint(image.getGraphics());
		board.setWriter(null);
		frame.dispose();

		assertEquals("-768,480,0,T\n-1536,960,0,F\n", record.toString().replace("\r", ""));
		Performer p = drill.findItem((short) 1, 0);
		Point at = p.getScreenPoint(grid);
		assertNotEquals(new Color(0, 128, 0).getRGB(), image.getRGB(at.x, at.y));
		Terminal line = board.findItem(Terminal.VERTICAL, p.position.x);
		assertEquals("45", line.getLabel());
	}
}
