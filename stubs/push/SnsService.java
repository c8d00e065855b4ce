// Stand-in for Amazon SNS (the cloud service can't be had): a small server on this machine's loopback
// address that answers the SNS Query API (form-encoded POSTs, the XML replies the AWS SDK parses) for
// the actions the app and a desktop call. It keeps platform endpoints, topics and subscriptions, and
// hands a message published to a topic or an endpoint to the cloud messaging stand-in
// (com.google.android.gcm.GCMServer) for each enabled endpoint's token. It accepts the requests signed
// with its own key pair, the one the notification web service stand-in hands out.
//
// Start (with the web service): java push.SnsService [SNS port] [web service port] (README).
package push;

import com.google.android.gcm.GCMServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class SnsService {

	/**
	 * This stub puts a fixed region and an all-zero account into every ARN it makes, unlike SNS,
	 * which uses the caller's account and region.
	 */
	static final String ARN = "arn:aws:sns:us-east-1:000000000000:";

	public final String accessKey = "AK" + UUID.randomUUID().toString().replace("-", "").toUpperCase().substring(0, 18);
	public final String secretKey = UUID.randomUUID().toString() + UUID.randomUUID();
	final HttpServer server;
	final List<String> applications = new ArrayList<String>();
	/** Endpoint ARN to its attributes (Token, CustomUserData, Enabled); topic ARNs; subscription ARN to topic, protocol, endpoint. */
	final Map<String, Map<String, String>> endpoints = new LinkedHashMap<String, Map<String, String>>();
	final List<String> topics = new ArrayList<String>();
	final Map<String, String[]> subscriptions = new LinkedHashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		SnsService sns = new SnsService(args.length > 0 ? Integer.parseInt(args[0]) : 8587, "ANDROID_WIFI");
		NotificationWebService web = new NotificationWebService(args.length > 1 ? Integer.parseInt(args[1]) : 8586, sns.accessKey, sns.secretKey);
		System.out.println("SNS stand-in on " + sns.endpoint() + " (key pair " + sns.accessKey + " " + sns.secretKey + "), notification web service on "
				+ web.url());
		new CountDownLatch(1).await(); // until the process is stopped
	}

	/** Listens on 127.0.0.1 at port (0: any free port), with a GCM platform application of each name. */
	public SnsService(int port, String... applicationNames) throws IOException {
		for (String name : applicationNames)
			applications.add(ARN + "app/GCM/" + name);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to set as the app's SNS endpoint. */
	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String action = p.get("Action"), authorization = x.getRequestHeaders().getFirst("Authorization");
		int status = 200;
		String body;
		synchronized (this) {
			// This stub only checks that the Authorization header names its access key. It never
			// checks the signature, unlike SNS, which rejects a request whose signature does not
			// match.
			if (authorization == null || !authorization.contains("Credential=" + accessKey + "/")) {
				status = 403;
				body = error("InvalidClientTokenId", "The security token included in the request is invalid.");
			} else {
				body = act(action, p);
				if (body == null) {
					status = 404;
					body = error("NotFound", action + ": no such resource");
				} else
					body = "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>" + body + "</" + action
							+ "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>";
			}
		}
		byte[] reply = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml");
		x.sendResponseHeaders(status, reply.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The result element's content for an action, or null when what it names is not there. */
	String act(String action, Map<String, String> p) {
		StringBuilder r = new StringBuilder();
		switch (String.valueOf(action)) {
		case "ListPlatformApplications":
			r.append("<PlatformApplications>");
			for (String app : applications)
				r.append("<member><PlatformApplicationArn>").append(app).append("</PlatformApplicationArn><Attributes/></member>");
			return r.append("</PlatformApplications>").toString();
		case "ListEndpointsByPlatformApplication":
			if (!applications.contains(p.get("PlatformApplicationArn")))
				return null;
			r.append("<Endpoints>");
			for (Map.Entry<String, Map<String, String>> e : endpoints.entrySet())
				if (e.getKey().startsWith(p.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/"))
					r.append("<member><EndpointArn>").append(e.getKey()).append("</EndpointArn>").append(attributes(e.getValue())).append("</member>");
			return r.append("</Endpoints>").toString();
		case "CreatePlatformEndpoint":
			if (!applications.contains(p.get("PlatformApplicationArn")))
				return null;
			String arn = null;
			// A token that is already registered gets its existing endpoint back here, with its
			// CustomUserData overwritten. SNS instead returns an error when the same token comes
			// with different attributes.
			for (Map.Entry<String, Map<String, String>> e : endpoints.entrySet())
				if (e.getValue().get("Token").equals(p.get("Token")))
					arn = e.getKey();
			if (arn == null) {
				arn = p.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
				endpoints.put(arn, new LinkedHashMap<String, String>());
				endpoints.get(arn).put("Enabled", "true");
			}
			endpoints.get(arn).put("Token", p.get("Token"));
			endpoints.get(arn).put("CustomUserData", p.containsKey("CustomUserData") ? p.get("CustomUserData") : "");
			return "<EndpointArn>" + arn + "</EndpointArn>";
		case "SetEndpointAttributes":
			if (!endpoints.containsKey(p.get("EndpointArn")))
				return null;
			for (int i = 1; p.containsKey("Attributes.entry." + i + ".key"); i++)
				endpoints.get(p.get("EndpointArn")).put(p.get("Attributes.entry." + i + ".key"), p.get("Attributes.entry." + i + ".value"));
			return "";
		case "DeleteEndpoint":
			endpoints.remove(p.get("EndpointArn"));
			return "";
		case "CreateTopic":
			if (!topics.contains(ARN + p.get("Name")))
				topics.add(ARN + p.get("Name"));
			return "<TopicArn>" + ARN + p.get("Name") + "</TopicArn>";
		case "ListTopics":
			r.append("<Topics>");
			for (String topic : topics)
				r.append("<member><TopicArn>").append(topic).append("</TopicArn></member>");
			return r.append("</Topics>").toString();
		case "Subscribe":
			if (!topics.contains(p.get("TopicArn")))
				return null;
			String subscription = p.get("TopicArn") + ":" + UUID.randomUUID();
			subscriptions.put(subscription, new String[] { p.get("TopicArn"), p.get("Protocol"), p.get("Endpoint") });
			return "<SubscriptionArn>" + subscription + "</SubscriptionArn>";
		case "Unsubscribe":
			return subscriptions.remove(p.get("SubscriptionArn")) == null ? null : "";
		case "ListSubscriptionsByTopic":
			if (!topics.contains(p.get("TopicArn")))
				return null;
			r.append("<Subscriptions>");
			for (Map.Entry<String, String[]> s : subscriptions.entrySet())
				if (s.getValue()[0].equals(p.get("TopicArn")))
					r.append("<member><TopicArn>").append(s.getValue()[0]).append("</TopicArn><Protocol>").append(s.getValue()[1])
							.append("</Protocol><SubscriptionArn>").append(s.getKey()).append("</SubscriptionArn><Owner>000000000000</Owner><Endpoint>")
							.append(s.getValue()[2]).append("</Endpoint></member>");
			return r.append("</Subscriptions>").toString();
		case "Publish":
			List<String> targets = new ArrayList<String>();
			// Only subscriptions whose protocol is application receive anything in this stub. SNS
			// also delivers to its other protocols, such as sqs, http and email.
			if (topics.contains(p.get("TopicArn"))) {
				for (String[] s : subscriptions.values())
					if (s[0].equals(p.get("TopicArn")) && "application".equalsIgnoreCase(s[1]))
						targets.add(s[2]);
			} else if (endpoints.containsKey(p.get("TargetArn")))
				targets.add(p.get("TargetArn"));
			else
				return null;
			Map<String, String> data = data(p.get("Message"), "json".equals(p.get("MessageStructure")));
			for (String endpoint : targets)
				deliver(endpoints.get(endpoint), data);
			return "<MessageId>" + UUID.randomUUID() + "</MessageId>";
		default:
			return null;
		}
	}

	/** The data a GCM endpoint gets: the GCM entry's "data" of a JSON message, else {"default": message}. */
	static Map<String, String> data(String message, boolean json) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		if (!json) {
			data.put("default", message);
			return data;
		}
		JsonObject all = JsonParser.parseString(message).getAsJsonObject();
		String gcm = all.has("GCM") ? all.get("GCM").getAsString() : "{\"data\":{\"default\":" + all.get("default") + "}}";
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(gcm).getAsJsonObject().getAsJsonObject("data").entrySet())
			data.put(e.getKey(), e.getValue().getAsString());
		return data;
	}

	static void deliver(Map<String, String> endpoint, Map<String, String> data) {
		if (endpoint == null || !"true".equals(endpoint.get("Enabled")))
			return;
		// A failed delivery here is only printed and the endpoint stays as it is, unlike SNS,
		// which can set an endpoint's Enabled to false when the push service reports its token
		// invalid.
		try {
			GCMServer.send(endpoint.get("Token"), data);
		} catch (IOException e) {
			System.out.println("SNS stand-in: " + endpoint.get("Token") + " not reached: " + e);
		}
	}

	static String attributes(Map<String, String> attributes) {
		StringBuilder r = new StringBuilder("<Attributes>");
		for (Map.Entry<String, String> a : attributes.entrySet())
			r.append("<entry><key>").append(a.getKey()).append("</key><value>").append(xml(a.getValue())).append("</value></entry>");
		return r.append("</Attributes>").toString();
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String error(String code, String message) {
		return "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message + "</Message></Error><RequestId>"
				+ UUID.randomUUID() + "</RequestId></ErrorResponse>";
	}
}
