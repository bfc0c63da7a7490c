package app.cast;

import static org.junit.jupiter.api.Assertions.*;

import app.grid.GridModel;
import app.grid.GridView;
import app.sports.model.Attributes;
import app.sports.model.Point2D2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DrillFileTest {
	@TempDir
	File dir;

	public static GridModel field() {
		GridModel g = new GridModel();
		g.addAll(Arrays.asList("TITL Football", "GRID 8 5 8 5 1 2 0 128 0", "BORD -50 -26.67 50 26.67 0 128 0",
				"UNIT 0 0", "VTMJ -10 0", "VTMJ -5 0", "VTMJ 0 0", "VTMJ 5 0", "HZMJ -26.67 0", "HZHS -8.75"));
		return g;
	}

	/** A two page drill with two performers, a cast member, page objects, a sequence step, sync and favourites. */
	public static DrillFile sampleDrill() {
		DrillFile d = new DrillFile();
		d.reset(2, field());
		d.setTitle("Opener");
		GridView gv = new GridView();
		for (int pg = 0; pg < 2; pg++)
			for (short id = 1; id <= 2; id++) {
				Performer p = new Performer(new Point2D2(-4f * id + pg, 2.5f * id), gv);
				p.setPerformerId(null, id);
				p.symbol = id == 1 ? 'T' : 'F';
				d.getPage(pg).addItem(p);
			}
		CastList cast = new CastList();
		cast.addMember(new Annotation((short) 1, "T1", "Ann"));
		d.setCastList(cast);
		SplineCurve curve = new SplineCurve(d, new Point2D2(-5f, 0f), gv);
		curve.setControlPoint(2, new Point2D2(5f, 2f), gv);
		curve.setKind(SplineCurve.KIND_SPLINE, gv);
		ElementList objs = new ElementList();
		objs.addItem(curve);
		objs.addItem(new TextBox(d, new Point2D2(1f, 1f), gv));
		((TextBox) objs.getItem(1)).setCorner(1, new Point2D2(3f, 3f), gv);
		objs.addItem(new Furniture(d, new Point2D2(1f, 1f), gv));
		((Furniture) objs.getItem(2)).setCorner(1, new Point2D2(2f, 2f), gv);
		objs.addItem(new Region(d, new Point2D2(0f, 0f), gv));
		((Region) objs.getItem(3)).setCorner(1, new Point2D2(4f, 4f), gv);
		d.applyPageChange(0, objs);
		d.getTracks().createItem(1).setName("Set 2");
		d.getSync().setSource("file:/audio/opener.wav", true);
		d.getSync().addSample(0.5);
		d.getSync().addSample(4.25);
		Hashtable map = new Hashtable();
		map.put("Trumpet", "T");
		d.setFontMap(map);
		ItemSet fav = new ItemSet();
		fav.addItem(d.getItem(0, 0));
		d.addFavorite(-1, fav);
		d.addFavorite(0, new ItemSet(fav));
		return d;
	}

	static File save(DrillFile d, File f) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		d.saveVersion6(out, 6, new ProgressMonitor(null, "", "", 0, 4));
		out.close();
		return f;
	}

	@Test
	void opensPagesPerformersAndCast() throws Exception {
		DrillFile d = new DrillFile();
		d.openFile(save(sampleDrill(), new File(dir, "opener.3dj")).getPath());
		assertEquals(2, d.pageCount());
		assertEquals("Opener", d.getTitle());
		Performer p = d.findItem((short) 2, 1);
		assertEquals(-7f, p.position.x, 0.01f);
		assertEquals(5f, p.position.y, 0.01f);
		assertEquals('F', p.getSymbol());
		assertEquals("Ann", d.getCast((short) 1).getName());
		d.applyCast();
		assertEquals('T', d.getCastList().getMember(0).placeholder);
		ObjectList objs = d.getPage(0).getObjects();
		assertEquals(4, objs.size());
		assertEquals(SplineCurve.KIND_SPLINE, ((SplineCurve) objs.getItem(0)).getKind());
		assertTrue(objs.getItem(2) instanceof Furniture && objs.getItem(3) instanceof Region);
		assertEquals("file:/audio/opener.wav", d.getSync().getSourcePath());
		assertEquals("Set 2", d.getTracks().findById(1).getName());
		assertEquals("Trumpet", d.getColorNameOf('T'));
		assertEquals(1, d.getFavorites(0).size());
		assertEquals(1, d.getFavorites(-1).size());
	}

	@Test
	void savesAndReopensUnchanged() throws Exception {
		byte[] first = Files.readAllBytes(save(sampleDrill(), new File(dir, "a.3dj")).toPath());
		DrillFile d = new DrillFile();
		d.openFile(new File(dir, "a.3dj").getPath());
		byte[] again = Files.readAllBytes(save(d, new File(dir, "b.3dj")).toPath());
		// the header's last counter grows as page objects are read; all chunks stay the same
		assertArrayEquals(Arrays.copyOf(first, 16), Arrays.copyOf(again, 16));
		assertArrayEquals(Arrays.copyOfRange(first, 18, first.length), Arrays.copyOfRange(again, 18, again.length));
		// every chunk's length covers its body exactly, so a reader can skip any of them
		DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "b.3dj")));
		in.skipBytes(18);
		byte[] tag = new byte[4];
		int chunks = 0;
		for (in.readFully(tag); !new String(tag).equals("END."); in.readFully(tag), chunks++)
			in.skipBytes(in.readInt());
		assertEquals(0, in.available());
		assertTrue(chunks > 10);
	}

	@Test
	void reopensLongGridLineAndLongCastLabel() throws Exception {
		DrillFile sample = sampleDrill();
		String line = "NOTE " + "n".repeat(295);
		sample.getGrid().add(line);
		Annotation member = sample.getCast((short) 1);
		member.setLabel("L".repeat(200));
		member.setPosition(91);
		DrillFile d = new DrillFile();
		d.openFile(save(sample, new File(dir, "long.3dj")).getPath());
		assertEquals("Opener", d.getTitle());
		assertEquals(2, d.pageCount());
		assertEquals(4, d.getPage(0).getObjects().size());
		assertEquals(line.substring(0, 255), d.getGrid().getLine(10));
		assertEquals("L".repeat(200), d.getCast((short) 1).getLabel());
		assertEquals("Ann", d.getCast((short) 1).getName());
		assertEquals(91, d.getCast((short) 1).getPosition());
	}

	@Test
	void keepsVersionPageLimitAndPrintTagGates() throws Exception {
		DrillFile sample = sampleDrill();
		sample.productionName = "Show1234";
		File f = save(sample, new File(dir, "gated.3dj"));
		java.io.IOException e = assertThrows(java.io.IOException.class, () -> new DrillFile().openFile(f.getPath(), 5));
		assertTrue(e.getMessage().contains("newer version"));

		Attributes limited = DrillFile.defaultSettings();
		limited.putBoolean("COUNT_RESTRICTION", true);
		limited.putInt("COUNT_RESTRICTION_LIMIT", 0);
		limited.putBoolean("DESIGNER_CD_OPERATING_MODE", true);
		limited.putText("PRINT_TAG", "0000");
		DrillFile d = new DrillFile(limited);
		d.openFile(f.getPath());
		assertEquals(1, d.pageCount());
		assertFalse(d.isPrintable());
		assertTrue(d.matchesProduction("Show1234"));
		limited.putText("PRINT_TAG", "1234");
		assertTrue(d.isPrintable());
	}

	static File zip(File zip, File... files) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (File f : files) {
			out.putNextEntry(new ZipEntry(f.getName()));
			out.write(Files.readAllBytes(f.toPath()));
		}
		out.close();
		return zip;
	}

	@Test
	void opensPackageAndProduction() throws Exception {
		File drill = save(sampleDrill(), new File(dir, "opener.3dj"));
		File ini = new File(dir, "package.ini");
		Files.write(ini.toPath(), "[Include]\naudio=false\n".getBytes());
		File pkg = zip(new File(dir, "opener.3dz"), drill, ini);
		String temp = new File(dir, "temp").getPath() + File.separator;

		Bundle b = new Bundle(pkg.getPath(), temp);
		DrillFile d = new DrillFile();
		d.openFile(b.getPackageFilePath());
		d.setSecurity(b);
		assertEquals("opener.3dj", b.getPackageFileName());
		assertEquals(2, d.pageCount());
		assertFalse(d.checkSecurity());

		Production p = Production.create(new File(dir, "show.prod").getPath(), temp);
		p.setTitle("Show");
		p.setDrillFiles(new String[] { "opener.3dz" });
		p.addEntry(pkg.getPath());
		p.save();

		Production opened = new Production(new File(dir, "show.prod").getPath(), new File(dir, "temp2").getPath() + File.separator);
		opened.open(null, true);
		assertEquals("Show", opened.getTitle());
		Bundle[] entries = opened.getEntries();
		assertEquals(1, entries.length);
		DrillFile fromProd = new DrillFile();
		fromProd.openFile(entries[0].getPackageFilePath());
		assertEquals("Opener", fromProd.getTitle());
		assertEquals("Ann", opened.getMasterCastList().getValue(":" + p.getStartingScriptId(), "1", null));
	}
}
