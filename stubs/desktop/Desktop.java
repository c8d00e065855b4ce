// Stand-in for the desktop program the phone synchronises with (it can't be had): a small server on this
// machine's loopback address that speaks the phone's sync protocol (SyncChannel: the handshake, the
// track sync that brings the desktop's profiles, records, forms, reports and passwords, the back sync
// that takes the phone's records and acknowledges them), keeps its data in a folder of plain text files
// (DesktopData) and advertises itself by Bonjour as the app looks for it (CSSUtilities.getServiceType,
// an instance named "IP:x:port:x:name"). As the licence authority it answers every sync with
// APP_EXPIRED: a stand-in for one always refuses. With it go the edition its folder names (the app type)
// and the desktop's users.
//
// Start: java desktop.Desktop <data folder> [port] (README: mvn -q compile exec:java).
package desktop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class Desktop {

	final File dir;
	final ServerSocket server;
	JmDNS bonjour;
	/** Parts of an upload that came in several connections, by device. */
	final Map<String, ByteArrayOutputStream> parts = new HashMap<String, ByteArrayOutputStream>();

	public static void main(String[] args) throws Exception {
		Desktop d = new Desktop(new File(args.length > 0 ? args[0] : "stubs/desktop/data"), args.length > 1 ? Integer.parseInt(args[1]) : 8585);
		d.start();
		System.out.println("Desktop stand-in on 127.0.0.1:" + d.port() + ", data " + d.dir.getAbsolutePath());
		new CountDownLatch(1).await(); // until the process is stopped
	}

	/** Reads the data folder and listens on 127.0.0.1 at port (0: any free port). */
	public Desktop(File dir, int port) throws IOException {
		this.dir = dir;
		new DesktopData(dir);
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Answers phones one after another on a thread of its own, and advertises by Bonjour. */
	public void start() throws IOException {
		Thread t = new Thread(() -> {
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					answer(s);
				} catch (Exception e) {
					if (!server.isClosed())
						System.out.println("Desktop stand-in: " + e);
				}
		}, "desktop");
		t.setDaemon(true);
		t.start();
		DesktopData data = new DesktopData(dir);
		String device = data.settings.getProperty("device", ""), name = data.settings.getProperty("name", "DESKTOP");
		bonjour = JmDNS.create(InetAddress.getLoopbackAddress(), "desktop");
		// a Personal phone looks for its device ID, an Enterprise one for the desktop's name
		for (String id : data.edition() == 2 ? new String[] { device, name } : new String[] { device }) {
			String type = "_" + (id.isEmpty() ? "UNKNOWN" : id.substring(0, Math.min(id.length(), 14))) + "._tcp.local.";
			bonjour.registerService(ServiceInfo.create(type, "127.0.0.1:x:" + port() + ":x:" + name, port(), "stand-in"));
		}
	}

	public void stop() throws IOException {
		server.close();
		if (bonjour != null)
			bonjour.close();
	}

	/** The handshake, then one track sync (class 1) or back sync (class 3). */
	void answer(Socket s) throws Exception {
		s.setSoTimeout(600000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		byte[] challenge = new byte[256];
		new SecureRandom().nextBytes(challenge);
		out.write(challenge);
		byte[] reply = new byte[545];
		in.readFully(reply);
		boolean known = Arrays.equals(Arrays.copyOfRange(reply, 0, 32), digest(challenge))
				&& Arrays.equals(Arrays.copyOfRange(reply, 32, 288), challenge);
		out.write(known ? 1 : 0); // 1 connected, 0 "Desktop not available."
		if (!known)
			return;
		String device = new String(reply, 289 + 64, 64, StandardCharsets.US_ASCII).trim();
		short kind = in.readShort();
		byte[] request = new byte[in.readInt()];
		in.readFully(request);
		DesktopData data = new DesktopData(dir);
		if (kind == 1)
			track(in, out, data, device, request);
		else if (kind == 3)
			back(in, out, data, device, request);
	}

	/** The phone's digest: SHA-256(32 zero bytes, 32 x 5C, SHA-256(32 zero bytes, 32 x 36, challenge)). */
	static byte[] digest(byte[] challenge) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] inner = new byte[64 + challenge.length], outer = new byte[96];
		Arrays.fill(inner, 32, 64, (byte) 0x36);
		System.arraycopy(challenge, 0, inner, 64, challenge.length);
		Arrays.fill(outer, 32, 64, (byte) 0x5C);
		System.arraycopy(sha.digest(inner), 0, outer, 64, 32);
		return sha.digest(outer);
	}

	/** The echo step: 00 01 out, the phone's copy of it back. */
	static void echo(DataInputStream in, DataOutputStream out) throws IOException {
		out.write(new byte[] { 0, 1 });
		in.readFully(new byte[2]);
	}

	void track(DataInputStream in, DataOutputStream out, DesktopData data, String device, byte[] request) throws Exception {
		DataInputStream r = new DataInputStream(new ByteArrayInputStream(request));
		r.skipBytes(10); // new / continued, sync and part message ids, 0
		boolean appSettings = r.readByte() == 1;
		r.readInt(); // the phone's sync version
		Set<Integer> only = new TreeSet<Integer>();
		for (int n = r.readInt(); n > 0; n--, r.readInt())
			only.add(r.readInt());
		Map<String, String> held = data.phone(device), next = new TreeMap<String, String>(held);
		short requestId = (short) (1 + held.size() % 30000);
		byte[] file = data.trackData(held, next, only, requestId, appSettings);
		echo(in, out);
		out.write(ints(26, 1, file.length, 1, 0, 1, 0, 0), 0, 30); // metadata: sync message 1, the file's length, part 1, 0,
		in.readFully(new byte[2]); // desktop sync version 1, no upgrade (i16 0, i32 0)
		for (int at = 0; at < file.length; at += 4096) {
			out.write(unit(file, at, Math.min(4096, file.length - at)));
			in.readFully(new byte[2]);
		}
		out.writeInt(0);
		byte[] result = new byte[in.readInt()];
		in.readFully(result);
		echo(in, out);
		out.write(new byte[] { 0, 2 });
		if (new String(result, 2, result.length - 4, StandardCharsets.US_ASCII).equals("OK"))
			data.savePhone(device, next);
	}

	void back(DataInputStream in, DataOutputStream out, DesktopData data, String device, byte[] request) throws Exception {
		boolean nullFlags = request[8] > 0; // the sync version the phone wrote the records with
		byte[] metadata = new byte[23]; // 19 bytes: 9 unused, desktop sync version 1, no upgrade (i16 0, i32 0)
		metadata[3] = 19;
		metadata[16] = 1;
		out.write(metadata);
		DataInputStream part = new DataInputStream(new ByteArrayInputStream(readN(in, 20)));
		part.readInt();
		part.readInt();
		int total = part.readInt();
		if (request[0] == 1 || !parts.containsKey(device))
			parts.put(device, new ByteArrayOutputStream());
		ByteArrayOutputStream upload = parts.get(device);
		out.write(new byte[] { 0, 1 });
		for (int n = in.readInt(); n > 0; n = in.readInt()) {
			upload.write(readN(in, n));
			out.write(new byte[] { 0, 1 });
		}
		echo(in, out);
		byte[] ack = upload.size() < total ? data.upload(device, new byte[] { 0, 0 }, false) : data.upload(device, upload.toByteArray(), nullFlags);
		if (upload.size() >= total)
			parts.remove(device);
		out.write(unit(ack, 0, ack.length));
		in.readFully(new byte[2]);
		out.write(new byte[] { 0, 4 });
	}

	/** Big-endian ints, to be written in one piece: the phone takes each unit with a single read. */
	static byte[] ints(int... v) {
		ByteBuffer b = ByteBuffer.allocate(4 * v.length);
		for (int i : v)
			b.putInt(i);
		return b.array();
	}

	/** n bytes of b from at behind their count (i32), to be written in one piece as ints are. */
	static byte[] unit(byte[] b, int at, int n) {
		return ByteBuffer.allocate(4 + n).putInt(n).put(b, at, n).array();
	}

	static byte[] readN(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}
}
