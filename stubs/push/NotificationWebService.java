// Stand-in for the notification web service (it can't be had): a small SOAP server on this machine's
// loopback address that answers GetPushSecInfo for a device ID with the SNS key pair it is given, in the
// protocol's form: [i16 1][i16 length][UTF-16LE access key][i16 length][UTF-16LE secret key], behind
// an i32 length, encrypted for that device (salt, key offset, IV, AES-128-CBC with the key that
// CSSUtilities.DecryptData(byte[]) derives from the device ID, the seed and the salt) and Base64-encoded.
//
// Started with the SNS stand-in (push.SnsService), which hands it its key pair.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NotificationWebService {

	static final String PATH = "/CellicaAWSNotificationService/Service.asmx";
	final HttpServer server;
	final String accessKey, secretKey;

	/** Listens on 127.0.0.1 at port (0: any free port) and hands out this key pair. */
	public NotificationWebService(int port, String accessKey, String secretKey) throws IOException {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	/** The address to set as the app's push service URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange x) throws IOException {
		Matcher device = Pattern.compile("<DeviceID>([^<]*)</DeviceID>").matcher(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] reply;
		try {
			if (!"CellicaAWSSNS/GetPushSecInfo".equals(x.getRequestHeaders().getFirst("SOAPAction")) || !device.find())
				throw new IllegalArgumentException("not a GetPushSecInfo request");
			reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<GetPushSecInfoResponse xmlns=\"CellicaAWSSNS\"><GetPushSecInfoResult>" + Base64.getEncoder().encodeToString(credentials(device.group(1)))
					+ "</GetPushSecInfoResult></GetPushSecInfoResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, reply.length);
		} catch (Exception e) {
			reply = e.toString().getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(500, reply.length);
		}
		try (OutputStream out = x.getResponseBody()) {
			out.write(reply);
		}
	}

	byte[] credentials(String deviceId) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream plain = new DataOutputStream(bytes);
		plain.writeShort(1);
		for (String s : new String[] { accessKey, secretKey }) {
			plain.writeShort(s.length() * 2);
			plain.write(s.getBytes(StandardCharsets.UTF_16LE));
		}
		byte[] data = new byte[(4 + bytes.size() + 15) / 16 * 16];
		ByteBuffer.wrap(data).putInt(bytes.size()).put(bytes.toByteArray());

		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[32], iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);
		int offset = random.nextInt(17);
		byte[] keyStream = sha(xor(sha(xor(sha(deviceId.getBytes(StandardCharsets.US_ASCII)), "KEY_SEED_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII))), salt));
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyStream, offset, 16, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(salt);
		out.write(offset >> 8);
		out.write(offset);
		out.write(iv);
		out.write(aes.doFinal(data));
		return out.toByteArray();
	}

	static byte[] sha(byte[] b) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(b);
	}

	/** 32 bytes, a byte that one side lacks counting as zero (as the app's CSSUtilities.XOR). */
	static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[32];
		for (int i = 0; i < 32; i++)
			r[i] = (byte) ((i < a.length ? a[i] : 0) ^ (i < b.length ? b[i] : 0));
		return r;
	}
}
