package app.sports.model;

import static org.junit.jupiter.api.Assertions.*;

import app.cast.DrillFileTest;
import app.grid.GridView;
import app.grid.PlotLayer;

import java.awt.Toolkit;

import org.junit.jupiter.api.Test;

class YardLineFormatterTest {
	@Test
	void wordsFieldPositions() {
		PlotLayer field = new PlotLayer(Toolkit.getDefaultToolkit(), new GridView());
		field.load(DrillFileTest.field());
		YardLineFormatter words = new YardLineFormatter(field);

		assertEquals("On Left 45 yd ln", words.describeYardLine(-5f));
		assertEquals("1.5 stps inside Left 45 yd ln", words.describeYardLine(-4f));
		assertEquals("2.0 stps outside Left 45 yd ln", words.describeYardLine(-6.25f));
		assertEquals("on Visitor hash (HS)", words.describeStep(-8.75f));
		assertEquals("4.25 stps in frnt of Visitor side line", words.describeStep(-24f));
		words.parsePrecision("whole");
		assertEquals("4.0 stps in frnt of Visitor side line", words.describeStep(-24f));
	}
}
