package ipas.e.certificate;

import static org.junit.jupiter.api.Assertions.*;

import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.sports.model.Point2D2;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ScenePanelTest {
	private static boolean red(BufferedImage img, Point p) {
		int rgb = img.getRGB(p.x, p.y);
		return (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60;
	}

	@Test
	void printsTheSetWithThePerformerRingedWhereItStands() {
		// a chart as the thumbnail report and the drill book make it: the field fitted to its lines
		DrillFile drill = DrillFileTest.sampleDrill();
		GridView grid = new GridView();
		grid.setSize(600, 340);
		PlotLayer field = new PlotLayer(Toolkit.getDefaultToolkit(), grid);
		field.load(drill.getGrid());
		field.fitToItems(1.5f);
		field.clearPainter();
		Point2D2 mid = grid.toWorld(new Point(300, 170)), aside = new Point2D2(mid.x - 3f, mid.y);
		drill.findItem((short) 2, 0).position = aside;
		drill.findItem((short) 2, 1).position = mid;
		drill.setSelectedPage((short) 2, 0);
		ScenePanel chart = new ScenePanel(drill, 1, -1, 0, false, false);
		chart.setSize(600, 340);
		chart.setHandler(field);

		BufferedImage page = new BufferedImage(600, 340, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		chart.printAll(g);
		g.dispose();

		Point set1 = grid.toScreen(mid), set0 = grid.toScreen(aside);
		assertTrue(red(page, new Point(set1.x - 14, set1.y)) && red(page, new Point(set1.x + 13, set1.y)));
		assertFalse(red(page, new Point(set0.x - 14, set0.y)));
	}
}
