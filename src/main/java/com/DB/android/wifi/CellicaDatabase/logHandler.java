/*
 * Keeps one shared instance that appends text entries to an app-private log file through
 * CellicaDatabase.contextForLog, echoing each one to standard output. appendLogEntry opens the
 * file in append mode for each entry. It then reads the size through a fixed path and, past the
 * limit, rewrites the file without its first part. getLogs reads the whole file back and clearLogs
 * deletes it. Both append methods reuse the fOut and osw fields and reset them to null after each
 * write.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class logHandler {
	/**
	 * Created lazily by getInstance on its first call.
	 */
	public static logHandler loghandler = null;
	public static String log_file_name = "log.txt";

	private FileOutputStream fOut = null;
	private OutputStreamWriter osw = null;
	TextView txtLogEntry;

	public void appendErrorLog(String msg, Exception excp) {
		String errNo = "Err_000";
		// excp must not be null, and every entry gets the same Err_000 code.
		String txtError = excp.toString();
		appendLogEntry(errNo + " | " + msg + " | " + txtError);
	}

	public static logHandler getInstance() {
		if (loghandler == null) {
			loghandler = new logHandler();
		}
		return loghandler;
	}

	public void clearLogs() {
		try {
			// Any failure here, including an unset context, is swallowed.
			CellicaDatabase.contextForLog.deleteFile(log_file_name);
		} catch (Exception e) {

		}

	}

	public long getFileSize() {

		// When the file is absent this returns 0, which the trim check treats as under the limit.
		File f = new File("data/data/com.DB.android.wifi.CellicaDatabase/files/" + log_file_name);
		long fileSize = 0;

		if (f.exists() && f.isFile()) {
			fileSize = f.length();
		} else {
			System.out.println("File doesn't exist");
		}
		return fileSize;
	}

	public void appendLogEntry(String str) {
		try {
			System.out.println("##### " + str);
			fOut = CellicaDatabase.contextForLog.openFileOutput(log_file_name, Context.MODE_APPEND);
			osw = new OutputStreamWriter(fOut);
			// The newline goes before each entry, so the file starts with an empty line.
			osw.append('\n' + str);
			osw.flush();
			fOut.close();
			osw = null;
			fOut = null;
			// The size is measured after writing, so the entry that crosses the limit triggers the
			// trim.
			long fileSize = getFileSize();
			long LOG_FILE_MAX_SIZE = 2048576;
			long DELETE_SIZE = 524288;
			// once the log grows past the limit, drop its oldest part
			if (fileSize > LOG_FILE_MAX_SIZE) {
				FileInputStream fin = null;
				try {
					StringBuffer strbuff = new StringBuffer();
					fin = CellicaDatabase.contextForLog.openFileInput(log_file_name);
					BufferedInputStream bis = new BufferedInputStream(fin);
					DataInputStream dis = new DataInputStream(bis);
					// The cut counts bytes, not lines, so the first kept line may be partial; e.g.
					// a 2,100,000-byte file exceeds 2,048,576, and skipping 524,288 bytes keeps
					// about 1,575,712 bytes.
					dis.skipBytes((int) DELETE_SIZE);
					BufferedReader br = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						strbuff.append(line + '\n');
					}

					fin.close();
					bis.close();
					dis.close();
					// rewrite the log with only the remaining entries
					fOut = CellicaDatabase.contextForLog.openFileOutput(log_file_name, Context.MODE_PRIVATE);
					osw = new OutputStreamWriter(fOut);
					osw.append('\n');
					osw.append(strbuff.toString());
					osw.flush();
					fOut.close();
					osw = null;
					fOut = null;
				} catch (Exception e) {
					// A trim failure is only printed; the entry appended above is already on disk.
					closeQuietly(fin);
					System.out.println("	Error at log append : " + e.toString());
				}
			}

		} catch (Exception e) {
			closeQuietly(fOut);
			osw = null;
			fOut = null;
			System.out.println("	Error In File Open " + e.toString());
		}
	}

	public void appendLogEntryFast(String str) {
		System.out.println("##### " + str);

		try {
			// Writes to logHandler.txt, not log_file_name, so these entries are never trimmed,
			// read by getLogs or deleted by clearLogs.
			fOut = CellicaDatabase.contextForLog.openFileOutput("logHandler.txt", Context.MODE_APPEND);
			osw = new OutputStreamWriter(fOut);
			osw.append('\n' + str);
			osw.flush();
			fOut.close();
			osw = null;
			fOut = null;
		} catch (Exception e) {
			System.out.println("	Error In File Open " + e.toString());
		}
	}

	/**
	 * Each line is prefixed with a newline; a missing file prints a stack trace and returns an
	 * empty buffer.
	 */
	public StringBuffer getLogs(Context ctx) {
		StringBuffer strbuff = new StringBuffer();
		try {
			FileInputStream fin;
			BufferedInputStream bis;
			try {
				fin = ctx.openFileInput(log_file_name);
				bis = new BufferedInputStream(fin);
				try {
					DataInputStream dis = new DataInputStream(bis);
					BufferedReader br = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						strbuff.append("\n" + line);
					}
					fin.close();
					bis.close();
					dis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					closeQuietly(fin);
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			strbuff.append("\n<LH.GL>" + e.toString());
		}
		return strbuff;
	}

	/**
	 * A null argument is ignored and IOException from close is suppressed.
	 */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
