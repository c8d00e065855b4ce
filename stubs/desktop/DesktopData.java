// Stand-in for the desktop program's database (the desktop program itself can't be had): its tables,
// forms and reports kept in a folder of plain text files, and what it sends to and takes from a phone
// in the byte layouts the phone's OngoingTrackSyncInfo, DBProfileHandler, MultipleRecordAdder,
// FormHandler, ReportHandler and OngoingBackSyncInfo read and CSSUtilities writes.
//
// The folder (all files UTF-8, fields separated by one tab):
//   desktop.properties   device = the phone's device ID (for Bonjour), name = the name the phone shows,
//                        password = the phone's user password (optional), edition = 1 Personal (the
//                        default) or 2 Enterprise, source = the device source an Enterprise desktop gives
//                        the phone (the source of the records it adds), user.1, user.2 ... = the desktop's
//                        users: <user id (a phone's device ID)> <name> <designation> <device type>
//   NAME.table           the table, and profile, NAME. Lines: id <profile id> | columns <column>:<TYPE> ...
//                        (TYPE: BIT CHAR VARCHAR LONGVARCHAR TINYINT INTEGER SMALLINT FLOAT REAL DOUBLE
//                        NUMERIC DECIMAL TIMESTAMP TIME DATETIME DATE BLOB) | key <column> ... | auto <column> ...
//                        | sort <column> [desc] | password <text> | row <source> <record id> <value> ...
//                        Values: dates as yyyy-MM-dd HH:mm:ss, BIT 1/0, BLOB in hex, \t \n \\ escaped,
//                        empty = no value. Sources other than 0 and the device source are the
//                        desktop's; 0 (Personal) or the device source (Enterprise) is the phone's.
//   NAME.form, NAME.report   a form or report on a table. Lines: id <id> | table <table> | size <width> <height>
//                        | password <text> | tab <tab id> <title>, then its controls, one a line:
//                        <type> <control id> <x> <y> <width> <height> and by type: label <caption> |
//                        textbox <column> | combo <column> <item>|<item>... | datetime <column> |
//                        checkbox <column> <caption> | button <caption> <action> [<column> ...]
//                        (Report: the report's name; reports: label and textbox)
//   phone-DEVICE.txt     what that phone holds (a key and a hash a line), written after each sync it took
//   messages.txt         messages phones sent to "Desktop"
package desktop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class DesktopData {

	static final List<String> TYPE_NAMES = Arrays.asList("BIT", "CHAR", "VARCHAR", "LONGVARCHAR", "TINYINT", "INTEGER", "SMALLINT",
			"FLOAT", "REAL", "DOUBLE", "NUMERIC", "DECIMAL", "TIMESTAMP", "TIME", "DATETIME", "DATE", "BLOB");
	static final short[] TYPE_CODES = { -7, 1, 12, -1, -6, 4, 5, 6, 7, 8, 2, 3, 93, 10, 11, 9, -2 };
	static final List<String> CONTROLS = Arrays.asList("label", "textbox", "checkbox", "combo", "button", "datetime");

	final File dir;
	final Properties settings = new Properties();
	final Map<String, Table> tables = new TreeMap<String, Table>();
	final Map<String, Form> forms = new TreeMap<String, Form>();

	static class Table {
		String name, sort = "", password = "";
		int id;
		List<String> header = new ArrayList<String>(), columns = new ArrayList<String>(), key = new ArrayList<String>(),
				auto = new ArrayList<String>();
		List<Short> types = new ArrayList<Short>();
		Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
		boolean desc;
	}

	static class Form {
		String name, table = "", password = "", text;
		int id, width = 500, height = 760;
		boolean report;
		List<String[]> lines = new ArrayList<String[]>();
	}

	DesktopData(File dir) throws IOException {
		this.dir = dir;
		File props = new File(dir, "desktop.properties");
		if (props.exists())
			try (Reader r = Files.newBufferedReader(props.toPath(), StandardCharsets.UTF_8)) {
				settings.load(r);
			}
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException("no data folder " + dir);
		for (File f : files) {
			String n = f.getName(), base = n.substring(0, Math.max(n.lastIndexOf('.'), 0));
			if (n.endsWith(".table"))
				tables.put(base, readTable(base, lines(f)));
			else if (n.endsWith(".form") || n.endsWith(".report"))
				forms.put(n, readForm(base, n.endsWith(".report"), f));
		}
	}

	static List<String[]> lines(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (l.trim().length() > 0 && !l.startsWith("#"))
				out.add(l.split("\t", -1));
		return out;
	}

	static Table readTable(String name, List<String[]> lines) {
		Table t = new Table();
		t.name = name;
		for (String[] l : lines) {
			List<String> rest = Arrays.asList(l).subList(1, l.length);
			if (l[0].equals("row")) {
				String[] v = new String[t.columns.size()];
				for (int i = 0; i < v.length; i++)
					v[i] = i + 3 < l.length ? unescape(l[i + 3]) : "";
				t.rows.put(l[1] + " " + l[2], v);
				continue;
			}
			t.header.add(String.join("\t", l));
			if (l[0].equals("id"))
				t.id = Integer.parseInt(l[1]);
			else if (l[0].equals("key"))
				t.key.addAll(rest);
			else if (l[0].equals("auto"))
				t.auto.addAll(rest);
			else if (l[0].equals("password"))
				t.password = l[1];
			else if (l[0].equals("sort")) {
				t.sort = l[1];
				t.desc = l.length > 2 && l[2].equalsIgnoreCase("desc");
			} else if (l[0].equals("columns"))
				for (String c : rest) {
					t.columns.add(c.substring(0, c.lastIndexOf(':')));
					t.types.add(TYPE_CODES[TYPE_NAMES.indexOf(c.substring(c.lastIndexOf(':') + 1).toUpperCase())]);
				}
		}
		return t;
	}

	static Form readForm(String name, boolean report, File f) throws IOException {
		Form form = new Form();
		form.name = name;
		form.report = report;
		form.text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		for (String[] l : lines(f)) {
			if (l[0].equals("id"))
				form.id = Integer.parseInt(l[1]);
			else if (l[0].equals("table"))
				form.table = l[1];
			else if (l[0].equals("password"))
				form.password = l[1];
			else if (l[0].equals("size")) {
				form.width = Integer.parseInt(l[1]);
				form.height = Integer.parseInt(l[2]);
			} else
				form.lines.add(l);
		}
		return form;
	}

	/** Writes the table back: its header lines as read, then one line a row. */
	void save(Table t) throws IOException {
		StringBuilder s = new StringBuilder();
		for (String h : t.header)
			s.append(h).append('\n');
		for (Map.Entry<String, String[]> r : t.rows.entrySet()) {
			s.append("row\t").append(r.getKey().replace(' ', '\t'));
			for (String v : r.getValue())
				s.append('\t').append(escape(v));
			s.append('\n');
		}
		Files.write(new File(dir, t.name + ".table").toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String v) {
		return v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	static String unescape(String v) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' && i + 1 < v.length()) {
				c = v.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c;
			}
			s.append(c);
		}
		return s.toString();
	}

	Table table(int id) {
		for (Table t : tables.values())
			if (t.id == id)
				return t;
		return null;
	}

	static String hash(String s) {
		return Integer.toHexString(s.hashCode());
	}

	static String rowHash(String[] v) {
		return hash(String.join("\t", v));
	}

	/** What the phone holds: key -> hash. */
	Map<String, String> phone(String device) throws IOException {
		Map<String, String> m = new TreeMap<String, String>();
		File f = phoneFile(device);
		if (f.exists())
			for (String[] l : lines(f))
				m.put(l[0], l[1]);
		return m;
	}

	File phoneFile(String device) {
		return new File(dir, "phone-" + device.replaceAll("[^A-Za-z0-9_-]", "_") + ".txt");
	}

	void savePhone(String device, Map<String, String> m) throws IOException {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet())
			s.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		Files.write(phoneFile(device).toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- desktop -> phone: the track-sync data file ----

	/**
	 * The messages that bring the phone from what it holds to what this folder holds, for the profiles
	 * asked for (all when none); next gets what the phone holds once it has taken them.
	 */
	byte[] trackData(Map<String, String> held, Map<String, String> next, Set<Integer> only, short requestId, boolean appSettings)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(bytes);
		m.writeByte(0); // CallAgain: the last batch
		m.writeShort(requestId);
		m.writeShort(15); // APP_EXPIRED: a licence authority stand-in always refuses (the edition as app type, app mode 4)
		m.writeShort(edition());
		m.writeShort(4);
		if (edition() == 2)
			m.writeInt(Integer.parseInt(settings.getProperty("source", "0").trim()));
		users(m);
		if (appSettings) { // APP_SETTING with no settings
			m.writeShort(27);
			m.writeShort(0);
			m.writeShort(0);
		}
		for (String k : held.keySet()) {
			String[] p = k.split(" ");
			int id = p.length == 2 ? Integer.parseInt(p[1]) : 0;
			if (p[0].equals("profile") && table(id) == null && (only.isEmpty() || only.contains(id))) {
				m.writeShort(2);
				m.writeInt(id);
				forget(next, id);
			} else if ((p[0].equals("form") || p[0].equals("report")) && form(id, p[0].equals("report")) == null) {
				m.writeShort(p[0].equals("form") ? 22 : 50);
				m.writeInt(id);
				next.remove(k);
			}
		}
		for (Table t : tables.values())
			if (only.isEmpty() || only.contains(t.id))
				profile(m, t, held, next);
		for (Form f : forms.values()) {
			String k = (f.report ? "report " : "form ") + f.id;
			if (!hash(f.text).equals(held.get(k))) {
				if (held.containsKey(k)) {
					m.writeShort(f.report ? 50 : 22);
					m.writeInt(f.id);
				}
				form(m, f);
				next.put(k, hash(f.text));
			}
		}
		password(m, next, "password user", 11, -1, settings.getProperty("password", ""));
		for (Table t : tables.values())
			password(m, next, "password profile " + t.id, 12, t.id, t.password);
		for (Form f : forms.values())
			password(m, next, "password " + (f.report ? "report " : "form ") + f.id, f.report ? 53 : 26, f.id, f.password);
		m.writeShort(0);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(new byte[] { 0, 0 }); // not encrypted
		try (GZIPOutputStream gz = new GZIPOutputStream(file)) {
			gz.write(bytes.toByteArray());
		}
		return file.toByteArray();
	}

	/** 1 Personal, 2 Enterprise: the phone takes it as its app type, and reads the fields of app type 2 after it. */
	short edition() {
		return Short.parseShort(settings.getProperty("edition", "1").trim());
	}

	/** Message 29, the desktop's users (the user.N lines, by key), when there are any. */
	void users(DataOutputStream m) throws IOException {
		List<String[]> users = new ArrayList<String[]>();
		for (String k : new TreeSet<String>(settings.stringPropertyNames()))
			if (k.startsWith("user."))
				users.add(settings.getProperty(k).split("\t", -1));
		if (users.isEmpty())
			return;
		m.writeShort(29);
		m.writeShort(users.size());
		for (String[] u : users) {
			for (int i = 0; i < 3; i++)
				text(m, i < u.length ? u[i] : "");
			m.writeShort(u.length > 3 ? Short.parseShort(u[3].trim()) : 0);
		}
	}

	Form form(int id, boolean report) {
		for (Form f : forms.values())
			if (f.id == id && f.report == report)
				return f;
		return null;
	}

	static void forget(Map<String, String> next, int profile) {
		next.remove("profile " + profile);
		next.keySet().removeIf(k -> k.startsWith("record " + profile + " "));
	}

	/** A new or changed table as messages 2, 1, 6 and 3; else its changed rows as 3, 4 and 5. */
	void profile(DataOutputStream m, Table t, Map<String, String> held, Map<String, String> next) throws IOException {
		String k = "profile " + t.id, structure = "";
		for (String h : t.header)
			structure += h.startsWith("password") ? "" : h + "\n";
		structure = hash(structure);
		String prefix = "record " + t.id + " ";
		if (!structure.equals(held.get(k))) {
			if (held.containsKey(k)) {
				m.writeShort(2);
				m.writeInt(t.id);
			}
			forget(next, t.id);
			next.put(k, structure);
			m.writeShort(1);
			m.writeShort(0);
			m.writeInt(t.id);
			byte[] name = t.name.getBytes(StandardCharsets.UTF_16LE);
			m.writeShort(0); // header: main memory database, N columns, the name
			m.writeShort(t.columns.size());
			m.writeShort(name.length);
			m.write(Arrays.copyOf(name, 106));
			ByteArrayOutputStream meta = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(meta);
			for (int i = 0; i < t.columns.size(); i++) {
				d.writeShort(t.types.get(i));
				text(d, t.columns.get(i));
			}
			m.writeShort(meta.size());
			m.write(meta.toByteArray());
			m.writeShort(0);
			m.writeShort(t.sort.isEmpty() ? 0 : 1);
			if (!t.sort.isEmpty()) {
				text(m, t.sort + "\0");
				m.writeShort(t.desc ? 1 : 0);
				m.writeShort(0);
			}
			columns(m, t, t.auto);
			columns(m, t, t.key);
			if (edition() == 2)
				m.writeShort(7); // permission: the phone's own value for a Personal desktop
			m.writeInt(t.rows.size());
			m.writeShort(6);
			m.writeInt(t.id);
			for (Map.Entry<String, String[]> r : t.rows.entrySet())
				if (!r.getKey().startsWith("0 ")) { // source 0 ends the list: a phone's rows go as message 3
					m.write(record(t, r.getKey(), r.getValue()));
					next.put(prefix + r.getKey(), rowHash(r.getValue()));
				}
			m.writeInt(0);
		}
		for (Map.Entry<String, String[]> r : t.rows.entrySet()) {
			String rk = prefix + r.getKey(), rh = rowHash(r.getValue());
			if (!rh.equals(next.get(rk))) {
				byte[] rec = record(t, r.getKey(), r.getValue());
				m.writeShort(next.containsKey(rk) ? 4 : 3);
				m.writeInt(t.id);
				m.writeInt(rec.length);
				m.write(rec);
				next.put(rk, rh);
			}
		}
		for (String rk : new ArrayList<String>(next.keySet()))
			if (rk.startsWith(prefix) && !t.rows.containsKey(rk.substring(prefix.length()))) {
				m.writeShort(5);
				m.writeInt(t.id);
				for (String n : rk.substring(prefix.length()).split(" "))
					m.writeInt(Integer.parseInt(n));
				next.remove(rk);
			}
	}

	static void columns(DataOutputStream m, Table t, List<String> names) throws IOException {
		m.writeShort(names.size());
		for (String n : names)
			m.writeShort(t.columns.indexOf(n));
	}

	/** i32 source, i32 record id, i32 length, then the column offsets and values (each after its null flag). */
	static byte[] record(Table t, String key, String[] values) throws IOException {
		int n = values.length, offset = 4 * n;
		ByteArrayOutputStream offsets = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(offsets);
		for (int i = 0; i < n; i++) {
			byte[] v = value(t.types.get(i), values[i]);
			o.writeInt(offset);
			offset += v.length;
			data.write(v);
		}
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(rec);
		for (String id : key.split(" "))
			r.writeInt(Integer.parseInt(id));
		r.writeInt(offset);
		r.write(offsets.toByteArray());
		r.write(data.toByteArray());
		return rec.toByteArray();
	}

	static byte[] value(short type, String v) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		boolean empty = v.isEmpty();
		d.writeShort(empty ? 1 : 0);
		switch (type) {
		case -7:
			d.writeByte(v.equals("1") || v.equalsIgnoreCase("true") ? 1 : 0);
			break;
		case -6:
			d.writeByte(empty ? 0 : Integer.parseInt(v));
			break;
		case 4:
			d.writeInt(empty ? 0 : Integer.parseInt(v));
			break;
		case 5:
			d.writeShort(empty ? 0 : Short.parseShort(v));
			break;
		case 6:
		case 7:
			d.writeFloat(empty ? 0 : Float.parseFloat(v));
			break;
		case 8:
			d.writeDouble(empty ? 0 : Double.parseDouble(v));
			break;
		case 9:
		case 10:
		case 11:
		case 93:
			String[] p = (v + " 0-0-0 0:0:0").split("[- :]");
			for (int i = 0; i < 6; i++)
				d.writeShort(empty ? 0 : Integer.parseInt(p[i]));
			d.writeInt(0);
			break;
		case -2:
			d.write(empty ? new byte[2] : hex(v));
			break;
		default:
			d.write((v + "\0").getBytes(StandardCharsets.UTF_16LE));
		}
		return bytes.toByteArray();
	}

	static byte[] hex(String v) {
		byte[] b = new byte[v.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Messages 21 and 23 (a form) or 51 and 52 (a report). */
	void form(DataOutputStream m, Form f) throws IOException {
		Table t = tables.get(f.table);
		List<byte[]> tabs = new ArrayList<byte[]>();
		DataOutputStream tab = null;
		ByteArrayOutputStream tabBytes = null, controls = null;
		int count = 0;
		for (String[] l : f.lines) {
			if (l[0].equals("tab")) {
				if (tab != null)
					tabs.add(tab(tabBytes, count, controls));
				tabBytes = new ByteArrayOutputStream();
				tab = new DataOutputStream(tabBytes);
				tab.writeInt(Integer.parseInt(l[1]));
				text(tab, l[2]);
				controls = new ByteArrayOutputStream();
				count = 0;
			} else if (tab != null && CONTROLS.contains(l[0])) {
				control(new DataOutputStream(controls), f.report, t, l);
				count++;
			}
		}
		if (tab != null)
			tabs.add(tab(tabBytes, count, controls));
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(info);
		if (f.report)
			d.writeShort(0); // version
		text(d, f.name);
		if (!f.report)
			d.writeShort(0); // no radio groups
		d.writeInt(f.height);
		d.writeInt(f.width);
		d.writeShort(15);
		d.writeShort(255);
		d.writeShort(255);
		d.writeShort(255);
		d.writeShort(0); // orientation
		d.writeShort(0); // page size (report) or unmapped defaults (form)
		if (f.report)
			d.writeShort(0); // no input parameters
		m.writeShort(f.report ? 51 : 21);
		m.writeInt(f.id);
		m.writeInt(info.size());
		m.write(info.toByteArray());
		m.writeInt(t == null ? 0 : t.id);
		m.writeShort(tabs.size());
		if (edition() == 2)
			m.writeShort(1); // mail permission: the phone's own value for a Personal desktop
		m.writeShort(f.report ? 52 : 23);
		m.writeInt(f.id);
		for (byte[] b : tabs) {
			m.writeInt(b.length);
			m.write(b);
		}
		m.writeInt(0);
	}

	static byte[] tab(ByteArrayOutputStream head, int count, ByteArrayOutputStream controls) throws IOException {
		new DataOutputStream(head).writeInt(count);
		controls.writeTo(head);
		return head.toByteArray();
	}

	/** A control of version 0: the header FormHandler.saveNewTab (or ReportHandler.saveNewTab) reads, then its body. */
	static void control(DataOutputStream d, boolean report, Table t, String[] l) throws IOException {
		int type = CONTROLS.indexOf(l[0]) + 1;
		for (int i = 2; i < 6; i++)
			d.writeInt(Integer.reverseBytes(Integer.parseInt(l[i])));
		d.writeInt(Integer.reverseBytes(10)); // font size (the phone adds 5), style
		d.writeInt(0);
		d.writeShort(0); // black text
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(1); // visible
		d.writeShort(0); // font face
		d.writeInt(0); // Param1: version 0
		d.writeInt(0);
		if (report)
			for (int i = 0; i < 4; i++)
				d.writeInt(0);
		d.writeInt(Integer.reverseBytes(type));
		text(d, l[1]);
		d.writeShort(0); // may be empty
		text(d, ""); // no script
		if (report) {
			d.writeShort(0); // content type
			d.writeShort(0); // no border
		}
		switch (l[0]) {
		case "label":
			textLE(d, l[6]);
			d.writeShort(0);
			break;
		case "textbox":
			textLE(d, l[6]);
			textLE(d, "");
			d.writeShort(0);
			d.writeShort(0); // content type (alignment on a report)
			break;
		case "checkbox":
			for (String s : new String[] { l[6], l[7], "0", "0", "1" })
				textLE(d, s);
			d.writeShort(0);
			d.writeInt(0);
			d.writeInt(0);
			break;
		case "combo":
			textLE(d, l[6]);
			d.writeShort(0);
			d.writeShort(0);
			d.writeShort(1); // items listed here
			textLE(d, "");
			String[] items = l.length > 7 ? l[7].split("\\|") : new String[0];
			d.writeShort(Short.reverseBytes((short) items.length));
			for (String s : items)
				textLE(d, s);
			break;
		case "button":
			textLE(d, l[6]);
			textLE(d, l[7]);
			d.writeShort(0);
			for (int i = 0; i < 3; i++)
				d.writeShort(220);
			for (int i = 8; i < l.length; i++)
				textLE(d, l[i]);
			if (l[7].equals("Sync"))
				d.writeShort(0);
			break;
		case "datetime":
			textLE(d, l[6]);
			int c = t == null ? -1 : t.columns.indexOf(l[6]);
			short columnType = c < 0 ? 11 : t.types.get(c);
			d.writeShort(columnType == 9 ? 1 : columnType == 10 ? 2 : 3); // date, time or both
			d.writeShort(0);
			text(d, "");
			break;
		}
	}

	/** S: a big-endian byte count, then UTF-16LE. */
	static void text(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		d.writeShort(b.length);
		d.write(b);
	}

	/** SLE: a little-endian byte count, then UTF-16LE. */
	static void textLE(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		d.writeShort(Short.reverseBytes((short) b.length));
		d.write(b);
	}

	/** Messages 11, 12, 26 and 53: kind 1 sets the password, 0 clears it. */
	static void password(DataOutputStream m, Map<String, String> next, String key, int type, int id, String password) throws IOException {
		if (hash(password).equals(next.getOrDefault(key, hash(""))))
			return;
		m.writeShort(type);
		if (id >= 0)
			m.writeInt(id);
		m.writeByte(password.isEmpty() ? 0 : 1);
		text(m, password);
		next.put(key, hash(password));
	}

	// ---- phone -> desktop: the uploaded file and its acknowledgement ----

	/**
	 * Applies an upload ([i16 0] + gzip of messages 3, 4, 5 and 30) to the tables and what the phone
	 * holds, and returns the acknowledgement OngoingBackSyncInfo.ProcessAck reads.
	 */
	byte[] upload(String device, byte[] file, boolean nullFlags) throws IOException {
		ByteArrayOutputStream acks = new ByteArrayOutputStream();
		DataOutputStream a = new DataOutputStream(acks);
		String answer = "OK";
		if (file.length < 2 || file[1] != 0)
			answer = "ER"; // encrypted: not taken
		else if (file.length > 2) {
			Map<String, String> held = phone(device);
			DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(file, 2, file.length - 2)));
			short type;
			while (in.available() > 0 && (type = in.readShort()) != 0) {
				if (type == 30) {
					message(in, a);
					continue;
				}
				int pid = in.readInt(), rs = in.readInt(), rid = in.readInt();
				Table t = table(pid);
				byte[] data = type == 5 ? null : new byte[in.readInt()];
				if (data != null)
					in.readFully(data);
				String key = rs + " " + rid, info = "";
				if (t == null)
					info = "Profile would be deleted on Desktop.";
				else if (data == null) {
					t.rows.remove(key);
					held.remove("record " + pid + " " + key);
				} else {
					String[] v = values(t, data, nullFlags);
					held.put("record " + pid + " " + key, rowHash(v));
					autoNumbers(t, v);
					t.rows.put(key, v);
				}
				if (t != null)
					save(t);
				a.writeShort(7); // RECORD_ACK
				a.writeInt(pid);
				a.writeInt(rs);
				a.writeInt(rid);
				a.writeShort(t == null ? 0 : 1);
				text(a, info);
				a.writeShort(type);
			}
			savePhone(device, held);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		text(b, answer);
		b.writeInt(0);
		acks.writeTo(body);
		b.writeShort(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 0 });
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(body.toByteArray());
		}
		return out.toByteArray();
	}

	/** An auto-number column the phone left empty gets the table's next number (the phone gets it with the next track sync). */
	static void autoNumbers(Table t, String[] v) {
		for (String c : t.auto) {
			int i = t.columns.indexOf(c), max = 0;
			for (String[] r : t.rows.values())
				max = r[i].isEmpty() ? max : Math.max(max, (int) Double.parseDouble(r[i]));
			if (v[i].isEmpty())
				v[i] = "" + (max + 1);
		}
	}

	/** Message 30, a text for "Desktop": kept in messages.txt and acknowledged by MESSAGE_ACK. */
	void message(DataInputStream in, DataOutputStream a) throws IOException {
		String text = le(in), when = le(in);
		in.readShort();
		long time = in.readLong();
		try (FileWriter w = new FileWriter(new File(dir, "messages.txt"), StandardCharsets.UTF_8, true)) {
			w.write(when + "\t" + escape(text) + "\n");
		}
		a.writeShort(8);
		a.writeShort(1);
		a.writeLong(time);
	}

	static String le(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readShort()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_16LE);
	}

	/** The column values of an uploaded record: i32 0, the offsets, then each value (after its null flag). */
	static String[] values(Table t, byte[] data, boolean nullFlags) throws IOException {
		int n = t.columns.size();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.readInt();
		int[] offsets = new int[n + 1];
		for (int i = 0; i < n; i++)
			offsets[i] = in.readInt();
		offsets[n] = data.length - 4;
		String[] v = new String[n];
		for (int i = 0; i < n; i++) {
			int start = 4 + offsets[i], len = offsets[i + 1] - offsets[i];
			DataInputStream c = new DataInputStream(new ByteArrayInputStream(data, start, len));
			boolean none = nullFlags && c.readShort() == 1;
			len -= nullFlags ? 2 : 0;
			v[i] = none ? "" : column(t.types.get(i), c, len);
		}
		return v;
	}

	static String column(short type, DataInputStream c, int len) throws IOException {
		switch (type) {
		case -7:
		case -6:
			return "" + c.readUnsignedByte();
		case 4:
			return "" + c.readInt();
		case 5:
			return "" + c.readShort();
		case 6:
		case 7:
			return number("" + c.readFloat());
		case 8:
			return number("" + c.readDouble());
		case 9:
		case 10:
		case 11:
		case 93:
			short[] p = new short[6];
			for (int i = 0; i < 6; i++)
				p[i] = c.readShort();
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", p[0], p[1], p[2], p[3], p[4], p[5]);
		case -2:
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < len && len > 2; i++)
				s.append(String.format("%02x", c.readUnsignedByte()));
			return s.toString();
		default:
			byte[] b = new byte[Math.max(len - 2, 0)];
			c.readFully(b);
			return new String(b, StandardCharsets.UTF_16LE);
		}
	}

	static String number(String s) {
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}
}
