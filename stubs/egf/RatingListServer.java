/*
 * Stand-in for the EGF rating-list server, which can't be reached from here. It serves, over
 * HTTP on this machine, a rating list of made-up players in the text format the EGF import reads
 * (one line per player: pin, last and first name, country, club, grade, and the rating as the
 * eighth field). The setting EgfDatabase points at it by default.
 *
 * Start: java egf.RatingListServer [port]   (port 8765 by default; the list is at /all.hst)
 */
package egf;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RatingListServer {
	public static final int DEFAULT_PORT = 8765;

	private static final String[] LAST = { "Abendroth", "Berger", "Castell", "Dunmore", "Eklund", "Falk", "van_der_Graaf", "Hollis" };
	private static final String[] FIRST = { "Anna", "Bruno", "Clara", "David", "Eva_Maria", "Felix" };
	private static final String[] COUNTRIES = { "DE", "NL", "FR", "CZ", "PL", "SE" };
	private static final String[] CLUBS = { "Ber", "Ams", "Par", "Pra", "War", "Sto" };

	/**
	 * The list: a header, then one made-up player per combination of names, rated from 2600 down.
	 */
	public static String ratingList() {
		StringBuilder list = new StringBuilder("  Pin_Player Name                      Country Club Grade Gor Tournaments\n");
		int n = 0;
		for (String last : LAST) {
			for (String first : FIRST) {
				int rating = 2600 - 47 * n;
				// A grade step is 100 rating points: 2100 is 1 dan, 2000 is 1 kyu.
				int step = Math.floorDiv(rating - 2000, 100);
				String grade = step >= 1 ? step + "d" : (1 - step) + "k";
				list.append(String.format(" %08d %s %s %s %s %s %d %d %d T%06dA%n", 10000001 + n, last, first, COUNTRIES[n % COUNTRIES.length],
						CLUBS[n % CLUBS.length], grade, 10, rating, 3 + n % 5, 100101 + n));
				n++;
			}
		}
		return list.toString();
	}

	/**
	 * Serves the list on the loopback address at the given port until the process ends.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		byte[] body = ratingList().getBytes(StandardCharsets.ISO_8859_1);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("EGF rating list at http://localhost:" + port + "/all.hst");
	}
}
