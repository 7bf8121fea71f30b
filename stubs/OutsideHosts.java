/*
 * Stand-in for the outside hosts CallLookup reaches, for running and testing it on this machine:
 * the FCC data files (fccdata.zip, 1010.zip), the author's update site (the newest version number),
 * the static map service (a plain image, lighter for a road map than for the other map types, as
 * no map renderer is rebuilt here), the geocoding service (answered from geo.csv) and the QRZ XML
 * service (one account, a few calls).
 * JDK only, plain http on 127.0.0.1; the program reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort
 * (requests arrive with absolute URLs, as a proxy gets them) and the two https addresses through
 * -Dcalllookup.fccurl and -Dcalllookup.qrzurl. Its data are the files beside it.
 *
 *   java stubs/OutsideHosts.java [port]      (run from the project folder; default port 8089)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class OutsideHosts
{
	static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs"));
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", OutsideHosts::handle);
		server.start();
		System.out.println("OutsideHosts listening on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try
		{
			if (path.equals("/Files/fcc/fccdata.zip"))
				send(ex, 200, "application/zip", zip("en.csv", "am.csv", "hd.csv", "geo.csv", "tenten.csv"));
			else if (path.equals("/files/fcc/1010.zip"))
				send(ex, 200, "application/zip", zip("tenten.csv"));
			else if (path.equals("/calllookup/version.txt"))
				send(ex, 200, "text/plain", Files.readAllBytes(DATA.resolve("version.txt")));
			else if (path.equals("/maps/api/staticmap"))
				send(ex, 200, "image/png", map(q.getOrDefault("size", "400x400"), q.getOrDefault("maptype", "roadmap")));
			else if (path.equals("/maps/api/geocode/json"))
				send(ex, 200, "application/json", geocode(q.getOrDefault("address", "")).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/xml/"))
				send(ex, 200, "text/xml", qrz(q).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
		catch (RuntimeException | IOException e)
		{
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	static byte[] zip(String... names) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (String name : names)
			{
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(DATA.resolve(name)));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** A plain image of the requested size ("WIDTHxHEIGHT"), lighter for a road map. */
	static byte[] map(String size, String maptype) throws IOException
	{
		String[] wh = size.split("x");
		BufferedImage image = new BufferedImage(Math.max(1, Integer.parseInt(wh[0])), Math.max(1, Integer.parseInt(wh[1])),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(maptype.equals("roadmap") ? new Color(222, 235, 210) : new Color(60, 80, 60));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The geo.csv row whose city and state stand in the address, with its county. */
	static String geocode(String address) throws IOException
	{
		String words = " " + address.replace(',', ' ').toUpperCase() + " ";
		for (String line : Files.readAllLines(DATA.resolve("geo.csv")))
		{
			String[] f = line.split(",");
			if (words.contains(" " + f[3].toUpperCase() + " ") && words.contains(" " + f[4].toUpperCase() + " "))
				return "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + f[1] + ",\"lng\":" + f[2] + "}},"
						+ "\"address_components\":[{\"long_name\":\"" + f[5] + " County\",\"short_name\":\"" + f[5] + " County\","
						+ "\"types\":[\"administrative_area_level_2\",\"political\"]}]}]}";
		}
		return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
	}

	static String qrz(Map<String, String> q) throws IOException
	{
		if (q.containsKey("username"))
		{
			Properties account = new Properties();
			try (FileInputStream in = new FileInputStream(DATA.resolve("qrz-account.properties").toFile()))
			{
				account.load(in);
			}
			if (!account.getProperty("username").equalsIgnoreCase(q.get("username"))
					|| !account.getProperty("password").equals(q.get("password")))
				return session(null, "Username/password incorrect");
			String key = UUID.randomUUID().toString().replace("-", "");
			sessions.add(key);
			return session(key, null);
		}
		String key = q.get("s");
		if (key == null || !sessions.contains(key))
			return session(null, "Session Timeout");
		String call = q.getOrDefault("callsign", "");
		List<String> lines = Files.readAllLines(DATA.resolve("qrz-calls.txt"));
		String[] fields = lines.get(0).split("\\|");
		for (String line : lines.subList(1, lines.size()))
		{
			String[] values = line.split("\\|", -1);
			if (values[0].equalsIgnoreCase(call))
			{
				StringBuilder xml = new StringBuilder("<Callsign>");
				for (int i = 0; i < fields.length; i++)
					xml.append('<').append(fields[i]).append('>').append(escape(values[i])).append("</").append(fields[i]).append('>');
				return "<?xml version=\"1.0\" ?><QRZDatabase version=\"1.34\">" + xml + "</Callsign>"
						+ "<Session><Key>" + key + "</Key></Session></QRZDatabase>";
			}
		}
		return session(key, "Not found: " + call);
	}

	static String session(String key, String error)
	{
		return "<?xml version=\"1.0\" ?><QRZDatabase version=\"1.34\"><Session>"
				+ (key == null ? "" : "<Key>" + key + "</Key>")
				+ (error == null ? "" : "<Error>" + escape(error) + "</Error>")
				+ "</Session></QRZDatabase>";
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
