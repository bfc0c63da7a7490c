package ipas.media.list;

import app.util.EntryList;
import com.sun.net.httpserver.HttpServer;
import ipas.account.ProgramFixture;
import ipas.vbook.AppConfig;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The program with a publisher on a local HTTP server (book P1 "Book One" = groupA/book1), its vBook coordinator
 *  set up as VBOOK_STARTUP and the sign-in leave it: Ann Lee signed in, P1 picked. */
public class PublisherFixture {
	public final Path site;
	public final HttpServer http;
	public final ProgramFixture program;
	public final VBookCoordinator books;
	public final UserProfile ann;

	public PublisherFixture(Path home) throws Exception {
		site = Files.createDirectories(home.resolve("site/vbook"));
		http = ProgramFixture.serve(home.resolve("site"));
		String host = "127.0.0.1:" + http.getAddress().getPort(), root = "http://" + host + "/vbook/";
		put("startingPoint.ini", "[Paths]\nPublisherRootDomain=" + host + "\nPublisherRootPath=vbook/\n");
		put("publisher.settings.ini", "[Products]\nP1=Book One;groupA;book1\n[Security]\nTotalProducts=1\n"
				+ "[Password Email]\nSubject=s\nContent=c\n[Teacher Email]\nSubject=s\nContent=c\n");
		put("email.services.ini", "");
		program = new ProgramFixture(home, "[VBook]\nUserLevel=0\nLevelNames=Practice Studio;Teacher Studio;Web Designer;Programmer\n"
				+ "PublisherStartingPointIP=" + host + "\nPublisherStartingPointDomain=" + host + "\nPublisherStartingPointPath=vbook/\n"
				+ "[MasterSwitches]\nHost=" + host + "\nIP=" + host + "\nPath=vbook/master.ini\n");
		CompletableFuture<Object> ready = new CompletableFuture<>();
		books = new VBookCoordinator(program.session, ready::complete);
		ready.get(20, TimeUnit.SECONDS);
		books.setServices(new AppConfig(new URL(root + "publisher.settings.ini")), new EntryList(new URL(root + "email.services.ini")));
		ann = new UserProfile(books.getInitTrigger().getSecureBaseUrl(), "Ann", "Lee");
		ann.addProduct("KEY", books.getProductCatalog().findConfigProduct("P1"));
		ann.trySave(false);
		books.setCurrentUser(ann);
		books.selectBook(ann.findProduct("P1"));
	}

	/** writes a file on the publisher's server */
	public void put(String path, String text) throws Exception {
		Files.createDirectories(site.resolve(path).getParent());
		Files.writeString(site.resolve(path), text);
	}

	public void close() {
		program.close();
		http.stop(0);
	}
}
