package com.garsadex.stubs.gateway;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
	private static final int VDI_HELLO_LENGTH = 71;
	private static final int VDI_HEADER_LENGTH = 20;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern RC = Pattern.compile("<Rc\\s([^>]*)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final GatewayServer gateway;
	/** Each request answered, as "code rcId -> error", oldest first. */
	final List<String> answered = java.util.Collections.synchronizedList(new ArrayList<String>());

	RemoteAppConfig(GatewayServer gateway) {
		this.gateway = gateway;
	}

	/**
	 * Serves the connection when its first record header is the client's RemoteApp or VDI hello; false leaves it to
	 * TLS.
	 */
	boolean serve(Socket socket, byte[] head) throws IOException {
		if (head.length != 5 || head[0] != 0x16 || head[1] != 3 || head[2] != 1 || head[3] != 0
				|| (head[4] != HELLO_LENGTH && head[4] != VDI_HELLO_LENGTH)) {
			return false;
		}
		if (head[4] == VDI_HELLO_LENGTH) {
			serveVdi(socket);
			return true;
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

	/**
	 * The VDI exchange (RappProtocolVdi): the client's hello (its twfid at 39 of the body), the gateway's record with
	 * 16 random bytes (at 85 of its 101-byte body), the client's record with 32 random bytes (at 6). The key is the
	 * lowercase hex MD5 of the first 16 client bytes XORed with the gateway's, then the session's sslctx (conf.csp);
	 * request and reply bodies are RC4 with it. The request (code 61697) carries the rc id (at 20) and the twfid; the
	 * reply is a VDI header, the rc id and the JSON ResourceInfo: the server of remoteapp.properties with State 3
	 * (running) and ErrorCode 1, else ErrorCode 774 (no signed-in session), 773 (no such desktop) or 2 (the server
	 * refuses).
	 */
	private void serveVdi(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] hello = new byte[VDI_HELLO_LENGTH];
		in.readFully(hello);
		Session session = gateway.sessions.get(new String(hello, 39, 16, StandardCharsets.US_ASCII).trim());
		byte[] server = new byte[101];
		System.arraycopy("VDI-SERVER".getBytes(StandardCharsets.US_ASCII), 0, server, 0, 10);
		byte[] serverRandom = new byte[16];
		RANDOM.nextBytes(serverRandom);
		System.arraycopy(serverRandom, 0, server, 85, 16);
		out.write(record(0x16, server));
		out.flush();
		byte[] client = readRecord(in);
		byte[] source = new byte[32];
		for (int i = 0; i < 16; i++) {
			source[i] = (byte) (client[6 + i] ^ serverRandom[i]);
		}
		if (session != null) {
			System.arraycopy(hex(session.sslctx), 0, source, 16, 16);
		}
		byte[] key;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
				hex.append(String.format("%02x", b));
			}
			key = hex.toString().getBytes(StandardCharsets.US_ASCII);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		ByteBuffer req = ByteBuffer.wrap(rc4(key, readRecord(in)));
		int rcId = req.getInt(VDI_HEADER_LENGTH);

		Map<String, String> rc = resource(rcId);
		Properties servers = gateway.load("remoteapp.properties");
		String id = String.valueOf(rcId);
		int error = 1;
		if (session == null || !session.signedIn()) {
			error = 774;
		} else if (rc == null || servers.getProperty(id + ".host") == null) {
			error = 773;
		} else if ("1".equals(servers.getProperty(id + ".refuse", "0").trim())) {
			error = 2;
		}
		String[] sso = error == 1 ? gateway.pages.ssoAccount(session.user, id) : null;
		String user = error != 1 ? "" : sso != null ? sso[0] : gateway.userProperty(session.user, "sso." + id, session.user);
		String password = error != 1 ? "" : sso != null ? sso[1] : servers.getProperty(id + ".password", "");
		String json = "{\"ResourceInfo\":{\"ResId\":\"" + rcId + "\",\"State\":\"" + (error == 1 ? 3 : 0)
				+ "\",\"ErrorCode\":\"" + error + "\",\"HostIp\":\""
				+ (error == 1 ? servers.getProperty(id + ".host").trim() : "0.0.0.0") + "\",\"Port\":\""
				+ servers.getProperty(id + ".port", "3389").trim() + "\",\"User\":\"" + jsonText(user)
				+ "\",\"Domain\":\"\",\"Pwd\":\"" + jsonText(password) + "\",\"SpiceIp\":\"\"}}";
		byte[] info = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer reply = ByteBuffer.allocate(VDI_HEADER_LENGTH + 4 + info.length);
		reply.put("VDI".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).putShort((short) 256)
				.putShort((short) 61697).putShort((short) 0).putShort((short) 0).putInt(0).putInt(4 + info.length);
		reply.putInt(rcId).put(info);
		out.write(record(0x17, rc4(key, reply.array())));
		out.flush();
		answered.add("61697 " + rcId + " -> " + error);
		System.err.println("gateway: VDI config for desktop " + rcId + " -> error " + error);
	}

	private static String jsonText(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] hex(String text) {
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** RC4 with the key, from its start. */
	private static byte[] rc4(byte[] key, byte[] data) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("ARCFOUR");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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
