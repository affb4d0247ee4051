// Stand-in for the company's service server (api.example / api2.example): a small working HTTPS and HTTP server in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reached through the JVM's proxy settings (http[s].proxyHost=127.0.0.1, http[s].proxyPort=PORT), so it
 * answers for any host and dispatches on the last segment of the path. PORT takes a plain request as it
 * is and a CONNECT as a tunnel to the HTTPS side, whose key is the build's test key store (KEY_STORE),
 * which the JVM also trusts (javax.net.ssl.trustStore).
 */
public class ServiceStandIn {
	public static final int PORT = Integer.getInteger("standin.port", 18080);
	static final String KEY_STORE = System.getProperty("javax.net.ssl.trustStore", "target/standin-tls.p12");
	static final char[] KEY_PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
	static final long SMS_LIFE = 3 * 60 * 1000;
	static final String RATE_FILE = "stubs/server/NIZCALL4.db";

	static class Account {
		String pin, prefix;
		BigDecimal balance = BigDecimal.ZERO;
		Set<String> usedCodes = new HashSet<String>();
	}

	static class Sms {
		String number, device, code;
		long until;
	}

	private static ServiceStandIn instance;

	private final HttpServer server, tlsServer;
	private final ServerSocket front;
	private final Random random = new Random();
	// access numbers by region (0 US, 1 KR, 2 CN, 3 JP, 4 other) and access type (0, 1, 2, 6)
	private final String[][] access;
	private final String[] authBase = { "1213555", "025555", "0105555", "035555", "1213555" };

	private Map<String, Account> byNumber, byPin;
	private Map<String, String> authByDevice, rung, outbox, vouchers;
	private Map<String, Sms> smsById;
	private Map<String, String[]> promotions;
	private List<Map<String, String>> invitations;
	private List<String> requests;
	private int serial, rateVersion;
	private boolean paymentAccepted;
	private String appVersion;

	private ServiceStandIn() throws IOException {
		access = new String[][] {
				{ "18885550100", "18005550101", "12135550102", "12135550106" },
				{ "15885550", "0805550101", "0255550102", "0255550106" },
				{ "4005550100", "4005550101", "01055550102", "01055550106" },
				{ "0120555100", "05055550101", "0355550102", "0355550106" },
				{ "+18885550140", "+18005550141", "+12135550142", "+12135550146" } };
		reset();
		// A copy loaded by another test sandbox's class loader gives the port up to this one.
		Object other = System.getProperties().get(ServiceStandIn.class.getName());
		if (other instanceof AutoCloseable) {
			try {
				((AutoCloseable) other).close();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		tlsServer = https;
		System.getProperties().put(ServiceStandIn.class.getName(), (AutoCloseable) this::close);
		for (HttpServer s : new HttpServer[] { server, tlsServer }) {
			s.createContext("/", this::handle);
			s.start();
		}
		Thread accept = new Thread(this::accept, "stand-in proxy");
		accept.setDaemon(true);
		accept.start();
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEY_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (Exception e) {
			throw new IOException("stand-in key store " + KEY_STORE, e);
		}
	}

	private void close() throws IOException {
		front.close();
		server.stop(0);
		tlsServer.stop(0);
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				Thread t = new Thread(() -> relay(client), "stand-in relay");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// The proxy's part: a CONNECT is answered and tunnelled to the HTTPS side, any other request goes
	// to the plain side with its head as it came.
	private void relay(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int last = 0;
			while (last != 0x0d0a0d0a) {
				int b = in.read();
				if (b < 0)
					return;
				head.write(b);
				last = last << 8 | b;
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket back = new Socket(InetAddress.getLoopbackAddress(),
					(connect ? tlsServer : server).getAddress().getPort())) {
				if (connect)
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				else
					back.getOutputStream().write(head.toByteArray());
				Thread up = new Thread(() -> {
					try {
						in.transferTo(back.getOutputStream());
						back.shutdownOutput();
					} catch (IOException e) {
						// either side closed
					}
				}, "stand-in relay");
				up.setDaemon(true);
				up.start();
				back.getInputStream().transferTo(c.getOutputStream());
			}
		} catch (IOException e) {
			// either side closed
		}
	}

	public static synchronized ServiceStandIn start() {
		if (instance == null) {
			try {
				instance = new ServiceStandIn();
			} catch (IOException e) {
				throw new IllegalStateException("service stand-in cannot listen on port " + PORT, e);
			}
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			try {
				instance.close();
			} catch (IOException e) {
				// already closed
			}
		}
		instance = null;
	}

	public synchronized void reset() {
		byNumber = new HashMap<String, Account>();
		byPin = new HashMap<String, Account>();
		authByDevice = new HashMap<String, String>();
		rung = new HashMap<String, String>();
		outbox = new HashMap<String, String>();
		vouchers = new HashMap<String, String>();
		smsById = new HashMap<String, Sms>();
		promotions = new HashMap<String, String[]>();
		invitations = new ArrayList<Map<String, String>>();
		requests = new ArrayList<String>();
		serial = 0;
		rateVersion = 3;
		paymentAccepted = false;
		appVersion = "1.0.0";
	}

	// What the phone network, the billing and the back office do; tests call these.

	public synchronized void ring(String caller, String authNumber) {
		rung.put(authNumber, caller);
	}

	public synchronized String lastSmsCode(String number) {
		return outbox.get(number);
	}

	public synchronized void expireSmsCodes() {
		for (Sms s : smsById.values())
			s.until = 0;
	}

	public synchronized void addPromotion(String code, String agentCode, String agentName, String amount) {
		promotions.put(code, new String[] { agentCode, agentName, amount });
	}

	public synchronized void addVoucher(String pin, String amount) {
		vouchers.put(pin, amount);
	}

	public synchronized void setPaymentAccepted(boolean accepted) {
		paymentAccepted = accepted;
	}

	public synchronized void setRateVersion(int version) {
		rateVersion = version;
	}

	public synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	public synchronized String accountPin(String number) {
		Account a = byNumber.get(number);
		return a == null ? null : a.pin;
	}

	public synchronized String balance(String number) {
		Account a = byNumber.get(number);
		return a == null ? null : a.balance.toPlainString();
	}

	public synchronized Map<String, String> lastInvitation() {
		return invitations.isEmpty() ? null : invitations.get(invitations.size() - 1);
	}

	/** The pages asked for, in order, each as "https NAME" or "http NAME". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// The server's part.

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> f = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), f);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
		String type = "application/json; charset=utf-8";
		byte[] body;
		synchronized (this) {
			requests.add((ex instanceof HttpsExchange ? "https " : "http ") + name);
			String reply = answer(name, f);
			if (reply != null) {
				if (!reply.startsWith("{"))
					type = name.endsWith(".htm") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
				body = reply.getBytes(StandardCharsets.UTF_8);
			} else if (name.equals("NIZCALL4.db")) {
				type = "application/octet-stream";
				body = Files.readAllBytes(Paths.get(RATE_FILE));
			} else {
				body = null;
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String name, Map<String, String> f) {
		Account a = byPin.get(get(f, "p_pin"));
		String device = get(f, "p_deviceid");
		switch (name) {
		case "GetCard.aspx":
			if (get(f, "p_anino").length() == 0)
				return json(2, obj(), obj());
			return json(0, obj(), obj("PIN", account(get(f, "p_anino")).pin));
		case "GetStatus.aspx":
			if (a == null)
				return json(5, obj(), obj());
			return json(0, obj("FreeCallRate", "34.0", "TollFreeFeeKR", "45.0", "TollFreeFeeCH", "50.0",
					"TollFreeFeeJP", "5.0", "LocalFeeUS", "0.5",
					"DefaultDNISUS", access[0][1], "DefaultDNISKR1588", access[1][0], "DefaultDNISKR080", access[1][1],
					"DefaultDNISCH", access[2][1], "DefaultDNISJP", access[3][1],
					"DIALMODE", "0", "RATEVERSION", Integer.toString(rateVersion)), obj(),
					",\"PLANS\":[" + obj("PLANID", "0", "NAME", "Japan", "TYPE", "UNLIMITED", "EXPDATE", "2030-12-31") + "]");
		case "GetBalance.aspx":
			if (a == null)
				return json(5, obj("BALANCE", "0"), obj());
			return json(0, obj("BALANCE", a.balance.toPlainString()), obj("PIN", a.pin));
		case "GetDNIS.aspx":
			if (a == null)
				return json(5, obj(), obj());
			return json(0, obj("DNIS", accessNumber(get(f, "p_region"), get(f, "p_accesstype")) + ","
					+ get(f, "p_receiver") + "%23"), obj());
		case "GetMVoIP.aspx":
			if (a == null)
				return json(5, obj(), obj());
			return json(0, obj(), obj("PREFIX", a.prefix));
		case "GetAuthDNIS.aspx":
			String auth = authByDevice.get(device);
			if (auth == null) {
				auth = authBase[region(get(f, "p_region"))] + (2000 + ++serial);
				authByDevice.put(device, auth);
			}
			rung.remove(auth);
			return json(0, obj("DNIS", auth), obj());
		case "GetAuthANI.aspx":
			String caller = rung.get(get(f, "p_dnis"));
			return caller == null ? json(1, obj(), obj()) : json(0, obj("ANI", caller), obj());
		case "ReqAuthSMS.aspx":
			Sms s = new Sms();
			s.number = get(f, "p_anino");
			s.device = device;
			s.code = String.format("%06d", random.nextInt(1000000));
			s.until = System.currentTimeMillis() + SMS_LIFE;
			String id = Integer.toString(100000 + ++serial);
			smsById.put(id, s);
			outbox.put(s.number, s.code);
			return json(0, obj("AUTHID", id), obj());
		case "ReqAuthSMSConfirm.aspx":
			Sms c = smsById.get(get(f, "p_authID"));
			int ret = c == null ? -1 : !c.number.equals(get(f, "p_anino")) ? 1 : !c.device.equals(device) ? 2
					: System.currentTimeMillis() > c.until ? 4 : !c.code.equals(get(f, "p_password")) ? 5 : 0;
			if (ret == 0)
				smsById.remove(get(f, "p_authID"));
			return json(ret, obj(), obj());
		case "ReqAgent.aspx":
			String code = get(f, "p_ticket");
			String[] p = promotions.get(code);
			if (p == null)
				return json(3, obj(), obj());
			Account u = account(get(f, "p_anino"));
			boolean used = !u.usedCodes.add(code);
			if (!used)
				u.balance = u.balance.add(new BigDecimal(p[2]));
			return json(used ? 1 : 0, obj("AGENTCODE", p[0], "AGENTNAME", p[1], "AMOUNT", p[2]), obj());
		case "TellAFriend.aspx":
			invitations.add(f);
			return "0|ok|";
		case "RechargeCC.aspx":
		case "RechargeCC_USA.aspx":
		case "RechargeCC_KOR.aspx":
			Account r = account(get(f, "p_ccanino"));
			if (!paymentAccepted)
				return "3|declined|" + r.balance.toPlainString();
			r.balance = r.balance.add(new BigDecimal(get(f, "p_ccamount")));
			return "0|ok|" + r.balance.toPlainString();
		case "RechargePIN.aspx":
			Account v = account(get(f, "p_anino"));
			String amount = vouchers.remove(get(f, "p_pin"));
			if (amount == null)
				return "5|invalid|" + v.balance.toPlainString();
			v.balance = v.balance.add(new BigDecimal(amount));
			return "0|ok|" + v.balance.toPlainString();
		case "S_Version.htm":
			return "[" + appVersion + "]\n";
		}
		return null;
	}

	// The account of a number, opened with a new PIN and dial prefix on first use.
	private Account account(String number) {
		Account a = byNumber.get(number);
		if (a == null) {
			a = new Account();
			do {
				a.pin = String.format("%010d", Math.floorMod(random.nextLong(), 10000000000L));
			} while (byPin.containsKey(a.pin));
			a.prefix = "9" + String.format("%04d", ++serial);
			byNumber.put(number, a);
			byPin.put(a.pin, a);
		}
		return a;
	}

	private String accessNumber(String region, String accessType) {
		int col = accessType.equals("0") ? 0 : accessType.equals("2") ? 2 : accessType.equals("6") ? 3 : 1;
		return access[region(region)][col];
	}

	private static int region(String region) {
		return region.matches("[0-4]") ? Integer.parseInt(region) : 4;
	}

	private static String get(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null ? "" : v;
	}

	private static void parse(String form, Map<String, String> f) {
		if (form == null || form.length() == 0)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String json(int ret, String message, String actions) {
		return json(ret, message, actions, "");
	}

	private static String json(int ret, String message, String actions, String more) {
		return "{\"RETURN\":" + ret + more + ",\"MESSAGE\":" + message + ",\"ACTIONS\":" + actions + "}";
	}

	private static String obj(String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				b.append(',');
			b.append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		}
		return b.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
