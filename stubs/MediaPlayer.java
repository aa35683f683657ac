// Stand-in for the media player (a device): serves its keyboard_input.cgi so that Media Remote has something to work. Run from the project's root: java stubs/MediaPlayer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {

	// The text of the on-screen keyboard; null while the keyboard is closed.
	static String keyboard;

	public static void main(String[] args) throws Exception {
		Map<Integer, String> keys = new HashMap<>();
		Matcher integer = Pattern.compile("name=\"(\\w+)\">(\\d+)<").matcher(Files.readString(Path.of("src/main/res/values/integers.xml")));
		while (integer.find()) {
			keys.put(Integer.valueOf(integer.group(2)), integer.group(1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 80), 0);
		server.createContext("/cgi-bin/keyboard_input.cgi", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null && query.startsWith("ircode=")) {
				String key = keys.get(Integer.parseInt(query.substring(7), 16));
				System.out.println(key);
				if ("SEARCH".equals(key)) {
					keyboard = "";
				} else if ("DISMISS_KEYBOARD".equals(key)) {
					keyboard = null;
				}
			} else if (query != null && query.startsWith("vkeyboard=") && keyboard != null) {
				keyboard = URLDecoder.decode(query.substring(10), StandardCharsets.UTF_8);
				System.out.println("keyboard text: " + keyboard);
			}
			byte[] body = String.format("%-60s%s", "Media player stand-in", keyboard != null ? "keyboard YES" : "keyboard NO").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
