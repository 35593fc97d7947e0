package com.garsadex.stubs.gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The gateway's side of the client's RemoteApp session-config protocol (rdp/proto RdpProtocol, BasicProtocol,
 * RappProtocolV53, RappProtocolV63; byte layouts in rdp/constant RappConstants), on the gateway's own port: the client
 * connects to its gateway line, as the time query does. Integers are big-endian.
 * <ol>
 * <li>The client sends its opening handshake record (type 0x16, 16 bytes); the gateway answers three records, the
 * client sends its closing record.</li>
 * <li>The request is a record 0x17 03 01 length, whose body is XORed with RappConstants.XOR_KEY: "_@RemoteApp@" |
 * short code | short state | short 0 | int flags | int data length, then the data. Code 4097 (Basic: 24 bytes; V53:
 * 28 + 4n) is {int kind, int rc id, twfid[16] (, int n, int setting ids[n])}; code 4098 (V63, documents) is
 * {short 0, byte 1, byte kind, int rc id, twfid[16], int 0}.</li>
 * <li>The reply has the same header and rc id | byte version | byte reserved | short error | int svpn id | int server
 * id | int ip | short port | user[363] | password[97], then (Basic, V53) app path[260], then (V53) app
 * parameters[720] | app folder[260]: 742 bytes for Basic, 1722 for V53, 482 for V63.</li>
 * <li>After a reply with an error the client reports it back (code 4112), which is read and logged.</li>
 * </ol>
 * The answer is computed from the request: error 9 (logged out) when the twfid names no signed-in session, 8 (no such
 * resource) when rclist.xml has no remote resource of that id (a document, code 4098, goes to the document server,
 * remoteapp.properties document.*), 2 (cannot connect to the server) when
 * remoteapp.properties marks its server as refusing, else 0 with the server of remoteapp.properties, the user's SSO
 * account and password (as chgSsoInfo.csp set them, else users.properties &lt;name&gt;.sso.&lt;rc id&gt; or the
 * gateway user name, with the server's password) and the resource's app path. Reserved 1 tells the client that the server reports logon progress; version 1 is plain RDP.
 */
final class RemoteAppConfig {
	private static final byte[] XOR_KEY = {
		0x52, 0x61, 0x70, 0x70, 0x43, 0x6f, 0x6e, 0x66, 0x58, 0x6f, 0x72, 0x4b, 0x65, 0x79, 0x30, 0x31
	};
	private static final int HELLO_LENGTH = 16;
	private static final int BASE_LENGTH = 26;
	private static final Pattern RC = Pattern.compile("<Rc\\s([^>]*)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final GatewayServer gateway;
	/** Each request answered, as "code rcId -> error", oldest first. */
	final List<String> answered = java.util.Collections.synchronizedList(new ArrayList<String>());

	RemoteAppConfig(GatewayServer gateway) {
		this.gateway = gateway;
	}

	/** Serves the connection when its first record header is the client's RemoteApp hello; false leaves it to TLS. */
	boolean serve(Socket socket, byte[] head) throws IOException {
		if (head.length != 5 || head[0] != 0x16 || head[1] != 3 || head[2] != 1 || head[3] != 0
				|| head[4] != HELLO_LENGTH) {
			return false;
		}
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		in.readFully(new byte[HELLO_LENGTH]);
		for (String marker : new String[] { "RAPP-SERVER", "RAPP-CERT", "RAPP-READY" }) {
			out.write(record(0x16, marker.getBytes(StandardCharsets.US_ASCII)));
		}
		out.flush();
		readRecord(in);

		byte[] request = readRecord(in);
		xor(request);
		ByteBuffer req = ByteBuffer.wrap(request);
		String magic = new String(request, 0, 12, StandardCharsets.US_ASCII);
		int code = req.getShort(12) & 0xffff;
		int dataLen = req.getInt(BASE_LENGTH - 4);
		if (!"_@RemoteApp@".equals(magic)) {
			System.err.println("gateway: RemoteApp request without its marker");
			return true;
		}
		req.position(BASE_LENGTH);
		int replyLength;
		if (code == 4098) {
			req.getShort();
			req.get();
			req.get();
			replyLength = 482;
		} else {
			req.getInt();
			replyLength = dataLen == 24 ? 742 : 1722;
		}
		int rcId = req.getInt();
		byte[] twfid = new byte[16];
		req.get(twfid);
		Session session = gateway.sessions.get(new String(twfid, StandardCharsets.US_ASCII).trim());

		Map<String, String> rc = resource(rcId);
		Properties servers = gateway.load("remoteapp.properties");
		// A document (code 4098) opens on the gateway's document server; its rc id is the client's own count.
		String key = code == 4098 ? "document" : String.valueOf(rcId);
		int error = 0;
		if (session == null || !session.signedIn()) {
			error = 9;
		} else if (rc == null && servers.getProperty(key + ".host") == null) {
			error = 8;
		} else if ("1".equals(servers.getProperty(key + ".refuse", "0").trim())) {
			error = 2;
		}
		ByteBuffer reply = ByteBuffer.allocate(BASE_LENGTH + replyLength);
		reply.put("_@RemoteApp@".getBytes(StandardCharsets.US_ASCII));
		reply.putShort((short) code).putShort((short) 0).putShort((short) 0).putInt(0).putInt(replyLength);
		reply.putInt(rcId).put((byte) 1).put((byte) 1).putShort((short) error);
		reply.putInt(1).putInt(Integer.parseInt(servers.getProperty(key + ".serverid", "1").trim()));
		if (error == 0) {
			reply.putInt(ip(servers.getProperty(key + ".host", "0.0.0.0").trim()));
			reply.putShort((short) Integer.parseInt(servers.getProperty(key + ".port", "3389").trim()));
			String[] sso = gateway.pages.ssoAccount(session.user, key);
			field(reply, sso != null ? sso[0] : gateway.userProperty(session.user, "sso." + key, session.user), 363);
			field(reply, sso != null ? sso[1] : servers.getProperty(key + ".password", ""), 97);
			if (replyLength > 482) {
				field(reply, rc == null ? "" : rc.getOrDefault("app_path", ""), 260);
			}
		}
		byte[] body = reply.array();
		xor(body);
		out.write(record(0x17, body));
		out.flush();
		answered.add(code + " " + rcId + " -> " + error);
		System.err.println("gateway: RemoteApp config " + code + " for resource " + rcId + " -> error " + error);
		if (error != 0) {
			byte[] report = readRecord(in);
			xor(report);
			System.err.println("gateway: RemoteApp error report " + ByteBuffer.wrap(report).getInt(BASE_LENGTH));
		}
		return true;
	}

	/** The remote resource of rclist.xml with this id, as its attribute map; null when there is none. */
	private Map<String, String> resource(int rcId) throws IOException {
		String xml = new String(Files.readAllBytes(new File(gateway.dataDir, "rclist.xml").toPath()),
				StandardCharsets.UTF_8);
		Matcher m = RC.matcher(xml);
		while (m.find()) {
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher a = ATTRIBUTE.matcher(m.group(1));
			while (a.find()) {
				attributes.put(a.group(1), a.group(2));
			}
			if (String.valueOf(rcId).equals(attributes.get("id")) && "1".equals(attributes.get("type"))) {
				return attributes;
			}
		}
		return null;
	}

	private static int ip(String address) {
		String[] parts = address.split("\\.");
		int ip = 0;
		for (int i = 0; i < 4; i++) {
			ip = ip << 8 | (i < parts.length ? Integer.parseInt(parts[i]) & 0xff : 0);
		}
		return ip;
	}

	private static void field(ByteBuffer buffer, String text, int size) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		int start = buffer.position();
		buffer.put(b, 0, Math.min(b.length, size - 1));
		buffer.position(start + size);
	}

	private static byte[] record(int type, byte[] body) {
		byte[] r = new byte[5 + body.length];
		r[0] = (byte) type;
		r[1] = 3;
		r[2] = 1;
		r[3] = (byte) (body.length >> 8);
		r[4] = (byte) body.length;
		System.arraycopy(body, 0, r, 5, body.length);
		return r;
	}

	private static byte[] readRecord(DataInputStream in) throws IOException {
		byte[] head = new byte[5];
		in.readFully(head);
		byte[] body = new byte[(head[3] & 0xff) << 8 | head[4] & 0xff];
		in.readFully(body);
		return body;
	}

	private static void xor(byte[] body) {
		for (int i = 0; i < body.length; i++) {
			body[i] ^= XOR_KEY[i % XOR_KEY.length];
		}
	}
}
