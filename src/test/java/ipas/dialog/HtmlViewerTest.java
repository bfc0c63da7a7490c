package ipas.dialog;

import static ipas.dialogs.DialogDriver.all;
import static ipas.gui.Screens.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import ipas.gui.Screens;
import ipas.vbook.VBookCoordinator;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlViewerTest {
	@TempDir
	Path home;
	HttpServer server;

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void showsAPageWithItsTagsAndHotSpotsAndOpensThePictureOfOne() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		server = serve(home.resolve("site"));
		String host = "127.0.0.1:" + server.getAddress().getPort(), base = "http://" + host + "/vbook/";
		write(home.resolve("site/vbook/startingPoint.ini"), "[Paths]\nPublisherRootDomain=" + host + "\nPublisherRootPath=vbook/\n");
		Files.write(home.resolve("site/vbook/pic.png"), png.toByteArray());
		write(home.resolve("site/vbook/page.htm"), "<html><!--ipas:ver=\"2.1.0\"-->"
				+ "<!--ipas:str:skin=\"blue\"--><!--ipas:help:PictureViewer=\"" + base + "help/picture.htm\"--><body>"
				+ "<p align=\"left\"><img src=\"pic.png\" width=\"400\" height=\"200\" usemap=\"#m\"></p><map name=\"m\">"
				+ "<area shape=\"rect\" coords=\"10,20,110,70\" href=\"pic.png\" alt=\"hint:See the picture;btn:pictureButton\">"
				+ "<area shape=\"rect\" coords=\"150,20,250,70\" href=\"teacher.htm?htmlViewer\" alt=\"btn:pageButton;lvl:2\">"
				+ "</map></body></html>");
		Path skin = Files.createDirectories(home.resolve("Documents/iPAS/lib/skins/blue"));
		Files.copy(Path.of("lib/skins/default/SkinParameters.txt"), skin.resolve("SkinParameters.txt"));
		Screens s = new Screens(home, publisher(host));
		CompletableFuture<Object> ready = new CompletableFuture<>();
		new VBookCoordinator(s.session, e -> ready.complete(e));
		ready.get(10, TimeUnit.SECONDS);

		HtmlViewer viewer = onEdt(s.session::createPanel);
		onEdt(() -> { viewer.show(new URL(base + "page.htm"), "Lesson", new Point(10, 10), new Point(300, 200)); return null; });
		HtmlButton spot = await(() -> {
			List<HtmlButton> spots = all(viewer, HtmlButton.class);
			return spots.size() == 1 && spots.get(0).isVisible() ? spots.get(0) : null;
		}); // the page button is for level 2 users only
		assertEquals(HtmlButton.KIND_PICTURE, spot.getKind());
		assertEquals(base + "pic.png", spot.getUrl().toString());
		assertEquals("See the picture", spot.getName());
		assertEquals("blue", s.session.getSkinDecorator().getSkinFileName());
		assertEquals(2, all(viewer, HtmlPanel.class).get(0).getStatusCode());
		assertEquals(base + "help/picture.htm", s.session.getHelpLinks().getUrlText("PictureViewer"));

		onEdt(() -> { spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); return null; });
		PictureViewer picture = s.session.getPictureViewer();
		await(picture::isVisible); // with the picture fetched through the cache
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(Path.of(s.session.getCacheManagerInstance().getCachedFile(spot.getUrl()))));
	}
}
