// Stand-in for the cloud messaging server's sending side (Google Cloud Messaging can't be had): it
// takes a message for a registration id that GCMRegistrar made and hands its data, key and value
// pairs, to the stand-in on this machine that listens at the port the id names.
package com.google.android.gcm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

public final class GCMServer {

	private GCMServer() {
	}

	/** Sends data to the device with this registration id; throws when the device can't be reached. */
	public static void send(String registrationId, Map<String, String> data) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(registrationId.split("-")[1]))) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(data.size());
			for (Map.Entry<String, String> e : data.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeUTF(e.getValue());
			}
			out.flush();
		} catch (RuntimeException e) {
			throw new IOException("not a registration id: " + registrationId);
		}
	}
}
