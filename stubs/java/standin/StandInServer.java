/*
 * Stand-in for the servers the app talks to, which can't be had here: the SOAP authentication and
 * configuration-file services and the file host of images and media. One small HTTP server on
 * 127.0.0.1, serving the data folder (stubs/data): users.txt, config/<ProgramID>.xml and files/.
 * Run it by itself with: java -cp target/classes standin.StandInServer [port] [data folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Serves three kinds of path under SERVICE_PATH from one handler. The two SOAP endpoints parse the
 * posted XML, take the first Encrypted_Value or ProgramID element, and wrap the result of
 * authorizeLogin or configFile in a formatted SOAP 1.1 envelope. A files/ path without ".."
 * returns that file from the data folder, or, for a .zip name whose folder exists, that folder's
 * files zipped in name order. authorizeLogin decrypts the Base64 value with AES and matches the
 * user and password against users.txt lines of exactly eight fields: a match gives code 0 with a
 * SHA-256 token of the user and the third value, no match gives 2, and an empty user or password
 * gives 3. Any exception becomes a 500 reply carrying its text, and unknown paths give 404.
 */
public class StandInServer {

	/** The path of the services, as on the real server. */
	public static final String SERVICE_PATH = "/mobileauth/";

	// The key the app's AesClass encrypts the sign-in value with
	private static final String KEY = "YOUR_AES_KEY_16B";

	// Formatted, as servers often send it: the elements are indented on lines of their own
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n  <soap:Body>\n"
			+ "    <%1$sResponse xmlns=\"http://auth.soap.example/\">\n      %2$s\n    </%1$sResponse>\n"
			+ "  </soap:Body>\n</soap:Envelope>\n";

	private final File data;

	private final HttpServer server;

	public StandInServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(SERVICE_PATH, this::handle);
		server.start();
	}

	/** The root of the services, the value of the app's acnmobile.service.root property. */
	public String getRoot() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(SERVICE_PATH.length());
		try {
			if (path.equals("authlink.asmx")) {
				Document request = parse(exchange);
				reply(exchange, 200, "text/xml; charset=utf-8", soap("AuthorizeLogin",
						authorizeLogin(text(request, "Encrypted_Value"))).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("configfile.asmx")) {
				Document request = parse(exchange);
				reply(exchange, 200, "text/xml; charset=utf-8", soap("GetConfigFile",
						configFile(text(request, "ProgramID"))).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("files/") && !path.contains("..")) {
				File file = new File(data, path);
				File folder = new File(data, path.replaceAll("\\.zip$", ""));
				if (file.isFile()) {
					reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else if (path.endsWith(".zip") && folder.isDirectory()) {
					reply(exchange, 200, "application/zip", zip(folder));
				} else {
					reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The result of AuthorizeLogin for the encrypted "user|password|time|000…" value. */
	String authorizeLogin(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		String[] value = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8)
				.split("\\|", -1);
		String user = value[0];
		String password = value[1];
		if (user.isEmpty() || password.isEmpty()) {
			return result("3", "Missing team id or password", "", "", "", "", "0", "0", "");
		}
		for (String line : Files.readAllLines(new File(data, "users.txt").toPath())) {
			// user|password|COLA|TmpPwd|Alias|ProgramID|Days_After_Login|Number_Of_Logins_After_Expiration
			String[] fields = line.split("\\|");
			if (!line.startsWith("#") && fields.length == 8 && fields[0].equals(user)) {
				if (!fields[1].equals(password)) {
					break;
				}
				byte[] digest = MessageDigest.getInstance("SHA-256")
						.digest((user + "|" + value[2]).getBytes(StandardCharsets.UTF_8));
				String token = String.format("%064x", new java.math.BigInteger(1, digest));
				return result("0", "", fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], token);
			}
		}
		return result("2", "Invalid team id or password", "", "", "", "", "0", "0", "");
	}

	private static String result(String code, String message, String cola, String tmpPwd, String alias,
			String programId, String days, String logins, String token) {
		// The token is the element's text
		return "<AuthorizeLoginResult ResultCode=\"" + code + "\" ErrMessage=\"" + escape(message)
				+ "\" COLA=\"" + escape(cola) + "\" TmpPwd=\"" + escape(tmpPwd) + "\" Alias=\"" + escape(alias)
				+ "\" ProgramID=\"" + escape(programId) + "\" Days_After_Login=\"" + days
				+ "\" Number_Of_Logins_After_Expiration=\"" + logins + "\">" + token + "</AuthorizeLoginResult>";
	}

	/** The program's items in every language, their addresses pointing at this server. */
	String configFile(String programId) throws IOException {
		File items = new File(data, "config/" + programId + ".xml");
		if (!programId.matches("\\w+") || !items.isFile()) {
			return "<GetConfigFileResult ResultCode=\"1\" ErrMessage=\"Unknown program " + escape(programId)
					+ "\" Version=\"0\"/>";
		}
		String content = new String(Files.readAllBytes(items.toPath()), StandardCharsets.UTF_8);
		return "<GetConfigFileResult ResultCode=\"0\" ErrMessage=\"\" Version=\"1\">"
				+ content.replace("{root}", getRoot()) + "</GetConfigFileResult>";
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static Document parse(HttpExchange exchange) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	private static String text(Document request, String name) {
		return request.getElementsByTagName(name).item(0).getTextContent();
	}

	private static String soap(String method, String result) {
		return String.format(ENVELOPE, method, result);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		System.out.println("Stand-in server at " + new StandInServer(port, data).getRoot());
	}
}
