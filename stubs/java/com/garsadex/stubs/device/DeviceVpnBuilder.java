/*
 * Part of the device stand-in (see Device): the system's side of VpnService.Builder, which Robolectric does not
 * provide (the platform's own code calls hidden parts of the runtime). It keeps what the app configures (address,
 * routes, DNS servers, allowed or disallowed apps, MTU, session name) and, on establish, brings up the "tun
 * interface" as a file in the device's temporary folder, whose descriptor the app hands to its tunnel engine.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class DeviceVpnBuilder {
	/** The configuration of the interface that the last establish brought up, for tests and the log. */
	public static volatile String lastInterface;

	/** The interface that is up (its file, its first address, the apps it takes or leaves) and the next local port. */
	private static File upTun;
	private static String upAddress;
	private static List<String> upAllowed, upDisallowed;
	private static int nextPort = 40000;
	/** The interface's descriptor; the system keeps each interface's file, so no collector closes its number. */
	private static int upFd = -1;
	private static final List<RandomAccessFile> upFiles = new ArrayList<>();

	@RealObject
	private VpnService.Builder realBuilder;

	private final List<String> addresses = new ArrayList<>();
	private final List<String> routes = new ArrayList<>();
	private final List<String> dnsServers = new ArrayList<>();
	private final List<String> allowed = new ArrayList<>();
	private final List<String> disallowed = new ArrayList<>();
	private int mtu;
	private String session;

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) {
		addresses.add(address + "/" + prefixLength);
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) {
		routes.add(address + "/" + prefixLength);
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) {
		dnsServers.add(address);
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder addAllowedApplication(String packageName) {
		allowed.add(packageName);
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder addDisallowedApplication(String packageName) {
		disallowed.add(packageName);
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder setMtu(int mtu) {
		this.mtu = mtu;
		return realBuilder;
	}

	@Implementation
	protected VpnService.Builder setSession(String session) {
		this.session = session;
		return realBuilder;
	}

	/** Brings up the interface: null, as on a device, when the configuration has no address. */
	@Implementation
	protected ParcelFileDescriptor establish() {
		if (addresses.isEmpty()) {
			return null;
		}
		try {
			File tun = File.createTempFile("tun", ".dev");
			tun.deleteOnExit();
			RandomAccessFile file = new RandomAccessFile(tun, "rw");
			int fd = descriptorOf(tun);
			synchronized (DeviceVpnBuilder.class) {
				upTun = tun;
				upFd = fd;
				upFiles.add(file);
				upAddress = addresses.get(0).substring(0, addresses.get(0).indexOf('/'));
				upAllowed = allowed;
				upDisallowed = disallowed;
			}
			lastInterface = "session=" + session + " address=" + addresses + " mtu=" + mtu + " routes=" + routes.size()
					+ " dns=" + dnsServers + " allowed=" + allowed + " disallowed=" + disallowed;
			System.out.println("system: VPN interface up: " + lastInterface);
			return new TunDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE), file, fd, tun);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * An app (its package and uid) opens a connection to address:port (IPv4): when the interface is up and takes the app's
	 * traffic, the system writes the connection's first IPv4 packet (a TCP SYN, or the UDP datagram) from the
	 * interface's address and a new local port into it, and its socket table beside the interface (the file's path +
	 * ".owners", lines "<0 tcp|1 udp> <local port> <uid>", what /proc/net/tcp|udp tell on a device) names the owner.
	 */
	static synchronized String send(String packageName, int uid, String address, int port, boolean udp) throws IOException {
		if (upTun == null || !upTun.exists() || !isOpen(upFd, upTun)) {
			return "no VPN interface is up";
		}
		if ((!upAllowed.isEmpty() && !upAllowed.contains(packageName)) || upDisallowed.contains(packageName)) {
			return packageName + " does not go through the VPN";
		}
		int localPort = nextPort++;
		java.nio.ByteBuffer packet = java.nio.ByteBuffer.allocate(udp ? 28 : 40);
		packet.put((byte) 0x45).put((byte) 0).putShort((short) packet.capacity()).putInt(0).put((byte) 64)
				.put((byte) (udp ? 17 : 6)).putShort((short) 0)
				.put(java.net.InetAddress.getByName(upAddress).getAddress()).put(java.net.InetAddress.getByName(address).getAddress())
				.putShort((short) localPort).putShort((short) port);
		if (udp) {
			packet.putShort((short) 8);
		} else {
			packet.putInt(0).putInt(0).put((byte) 0x50).put((byte) 0x02).putShort((short) 65535);
		}
		File table = new File(upTun.getCanonicalPath() + ".owners");
		table.deleteOnExit();
		try (java.io.FileWriter owners = new java.io.FileWriter(table, true);
				java.io.FileOutputStream out = new java.io.FileOutputStream(upTun, true)) {
			owners.write((udp ? 1 : 0) + " " + localPort + " " + uid + "\n");
			owners.flush();
			out.write(packet.array());
		}
		return "sent " + (udp ? "UDP " : "TCP ") + upAddress + ":" + localPort + " -> " + address + ":" + port;
	}

	/** Whether the descriptor is still open on the file (the interface is down once its descriptor is closed). */
	private static boolean isOpen(int fd, File file) {
		try {
			return Files.readSymbolicLink(new File("/proc/self/fd/" + fd).toPath()).toString().equals(file.getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}

	/** The number of the process's open descriptor on the file, found in /proc/self/fd; -1 when none is. */
	private static int descriptorOf(File file) throws IOException {
		String path = file.getCanonicalPath();
		File[] fds = new File("/proc/self/fd").listFiles();
		for (File fd : fds == null ? new File[0] : fds) {
			try {
				if (path.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
					return Integer.parseInt(fd.getName());
				}
			} catch (IOException | NumberFormatException e) {
				// A descriptor closed meanwhile, or no link.
			}
		}
		return -1;
	}

	/** The interface's descriptor: its number is that of the device's open file, which closes with it. */
	private static final class TunDescriptor extends ParcelFileDescriptor {
		private final RandomAccessFile file;
		private final int fd;
		private final File tun;

		TunDescriptor(ParcelFileDescriptor wrapped, RandomAccessFile file, int fd, File tun) {
			super(wrapped);
			this.file = file;
			this.fd = fd;
			this.tun = tun;
		}

		@Override
		public int getFd() {
			return fd;
		}

		@Override
		public void close() throws IOException {
			// The engine may have closed the descriptor already; its number may then name another file.
			if (isOpen(fd, tun)) {
				file.close();
			}
			super.close();
		}
	}
}
