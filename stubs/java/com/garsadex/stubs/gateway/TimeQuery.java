package com.garsadex.stubs.gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The gateway's side of the client's time query (service/timeqry TimeQryService), on the gateway's own port: the
 * client connects to the host and port of its gateway line (twfid.realLine, the address typed in), so no other port
 * is configured. All integers are big-endian.
 * <ol>
 * <li>The client sends a fixed 82-byte TLS-looking hello with its TWFID copied into the session-id field (offset
 * 44); the gateway answers 122 bytes, which the client does not look into; the client sends 43 bytes.</li>
 * <li>Then each query is "QRYT" | int action | int time | int length | the TWFID; actions 4 handshake, 3 query,
 * 5 query of gateways 7.6.1 and later, 1 forced query.</li>
 * <li>Each answer is a 60-byte header: "ACKQ" | int type | int 0 | int timeout seconds | 16 bytes session id |
 * int 0 | int 0 | long bytes sent to the client | long bytes received from it | int extension length, then the
 * extension. Types: 5 CONNECT (to the handshake), 1 QUERY (to 1 and 3), 6 QUERY_EXT (to 5; the extension is the
 * int resource time, the modification time of rclist.xml), 3 SHUTDOWN (the session has ended or another sign-in
 * replaced it), 4 NEWSESSION (the gateway moved the session to the id in the header, after session_renew_seconds
 * of gateway.properties; the client then retires the old one through timequery.csp).</li>
 * </ol>
 */
final class TimeQuery {

	private static final int HELLO_LENGTH = 82;
	private static final int ACK_QUERY = 1;
	private static final int ACK_SHUTDOWN = 3;
	private static final int ACK_NEWSESSION = 4;
	private static final int ACK_CONNECT = 5;
	private static final int ACK_QUERY_EXT = 6;

	private final GatewayServer gateway;

	TimeQuery(GatewayServer gateway) {
		this.gateway = gateway;
	}

	/**
	 * Reads the first record header of a connection, and the rest of the record when its length is that of the
	 * client's time-query hello; the bytes read are handed on to TLS when it is not the hello.
	 */
	static byte[] readHello(InputStream in) throws IOException {
		byte[] head = in.readNBytes(5);
		if (head.length == 5 && (head[0] & 0xff) == 0x16 && head[1] == 3 && head[2] == 1 && head[3] == 0
				&& head[4] == HELLO_LENGTH - 5) {
			byte[] rest = in.readNBytes(HELLO_LENGTH - 5);
			byte[] all = Arrays.copyOf(head, 5 + rest.length);
			System.arraycopy(rest, 0, all, 5, rest.length);
			return all;
		}
		return head;
	}

	/** The client's fixed hello: 32-byte session id, the one cipher suite 0x0039, no compression, no extensions. */
	static boolean isHello(byte[] b) {
		return b.length == HELLO_LENGTH && b[5] == 1 && b[43] == 0x20 && b[76] == 0 && b[77] == 2 && b[78] == 0
				&& b[79] == 0x39 && b[80] == 1 && b[81] == 0;
	}

	/** The resource time: rclist.xml's modification time in seconds. */
	static int resourceTime(File dataDir) {
		return (int) (new File(dataDir, "rclist.xml").lastModified() / 1000);
	}

	/** Runs the protocol on the connection until the client or the gateway ends it. */
	void serve(Socket socket, byte[] hello) throws IOException {
		socket.setSoTimeout(180000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		String helloId = new String(hello, 44, 32, StandardCharsets.ISO_8859_1);
		out.write(serverHello(hello));
		out.flush();
		in.readFully(new byte[43]);
		System.err.println("gateway: time query from " + abbreviate(helloId));
		while (true) {
			byte[] head = new byte[16];
			try {
				in.readFully(head);
			} catch (IOException e) {
				return; // the client closed the connection
			}
			ByteBuffer h = ByteBuffer.wrap(head);
			if (h.getInt() != 0x51525954) { // "QRYT"
				System.err.println("gateway: time query: bad packet");
				return;
			}
			int action = h.getInt();
			h.getInt(); // the client's time
			int length = h.getInt();
			if (length < 0 || length > 1024) {
				return;
			}
			byte[] id = new byte[length];
			in.readFully(id);
			String sid = new String(id, StandardCharsets.ISO_8859_1);
			if (!GatewayServer.reachable() || !answer(out, action, sid)) {
				return;
			}
		}
	}

	/** Answers one query; false when the answer ends the connection (SHUTDOWN). */
	private boolean answer(OutputStream out, int action, String sid) throws IOException {
		Map<String, String> settings = gateway.settings();
		int timeout = parse(settings.get("timeqry_timeout"), 600);
		int renew = parse(settings.get("session_renew_seconds"), 0);
		Session session = gateway.sessions.get(sid);
		if (session == null || !session.signedIn()) {
			System.err.println("gateway: time query of " + abbreviate(sid) + ": SHUTDOWN");
			out.write(packet(ACK_SHUTDOWN, timeout, sid, session, null));
			out.flush();
			return false;
		}
		if (session.replacedBy == null && renew > 0 && action != 4
				&& System.currentTimeMillis() - session.created >= renew * 1000L) {
			Session next = new Session();
			next.user = session.user;
			next.mobileId = session.mobileId;
			session.replacedBy = gateway.newSession(next);
		}
		if (session.replacedBy != null && gateway.sessions.containsKey(session.replacedBy)) {
			System.err.println("gateway: time query of " + abbreviate(sid) + ": NEWSESSION "
					+ abbreviate(session.replacedBy));
			out.write(packet(ACK_NEWSESSION, timeout, session.replacedBy, session, null));
		} else if (action == 4) {
			out.write(packet(ACK_CONNECT, timeout, sid, session, null));
		} else if (action == 5) {
			out.write(packet(ACK_QUERY_EXT, timeout, sid, session,
					ByteBuffer.allocate(4).putInt(resourceTime(gateway.dataDir)).array()));
		} else {
			out.write(packet(ACK_QUERY, timeout, sid, session, null));
		}
		out.flush();
		return true;
	}

	private static byte[] packet(int type, int timeout, String sid, Session session, byte[] extension) {
		byte[] ext = extension == null ? new byte[0] : extension;
		ByteBuffer b = ByteBuffer.allocate(60 + ext.length);
		b.put("ACKQ".getBytes(StandardCharsets.ISO_8859_1));
		b.putInt(type);
		b.putInt(0);
		b.putInt(timeout);
		b.put(Arrays.copyOf(sid.getBytes(StandardCharsets.ISO_8859_1), 16));
		b.putInt(0);
		b.putInt(0);
		b.putLong(session == null ? 0 : session.tx.get());
		b.putLong(session == null ? 0 : session.rx.get());
		b.putInt(ext.length);
		b.put(ext);
		return b.array();
	}

	/** 122 bytes shaped as a ServerHello, ChangeCipherSpec and Finished, echoing the client's session id. */
	private byte[] serverHello(byte[] hello) {
		ByteBuffer b = ByteBuffer.allocate(122);
		b.put(new byte[] { 0x16, 3, 1, 0, 0x4A, 2, 0, 0, 0x46, 3, 1 });
		byte[] random = new byte[32];
		gateway.random.nextBytes(random);
		b.put(random);
		b.put((byte) 0x20);
		b.put(hello, 44, 32);
		b.put(new byte[] { 0, 0x39, 0 });
		b.put(new byte[] { 0x14, 3, 1, 0, 1, 1 });
		b.put(new byte[] { 0x16, 3, 1, 0, 0x20 });
		gateway.random.nextBytes(random);
		b.put(random);
		return b.array();
	}

	private static int parse(String value, int def) {
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String abbreviate(String id) {
		return id.length() > 8 ? id.substring(0, 8) + "..." : id;
	}
}
