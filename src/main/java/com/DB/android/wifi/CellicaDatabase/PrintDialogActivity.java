/*
 * Hands a PDF to the Android print service unchanged. onCreate reads the file Uri and job title
 * from the Intent and starts the print job with the inner adapter. The adapter reports a document
 * of unknown page count in onLayout, then copies the file's bytes into the print destination in
 * onWrite. documentUri is the state the two share. If starting the job throws, the error is logged
 * and the activity closes at once.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF through the system print dialog. The Intent data is the file Uri (type
 * application/pdf), the extra "title" names the print job. The activity ends with the print job.
 */
public class PrintDialogActivity extends Activity {

	/**
	 * Set in onCreate before print() is called; onWrite reads it each time the framework asks for
	 * the document.
	 */
	private Uri documentUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			documentUri = getIntent().getData();
			String title = getIntent().getStringExtra("title");
			if (title == null || title.length() == 0)
				title = "Untitled-Print";

			PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
			printManager.print(title, new PdfDocumentAdapter(title), null);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<PDA.OC>" + e.toString());
			finish();
		}
	}

	/**
	 * Hands the PDF file to the print framework unchanged: the framework prints all its pages.
	 */
	private class PdfDocumentAdapter extends PrintDocumentAdapter {

		private final String title;

		PdfDocumentAdapter(String title) {
			this.title = title;
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
				CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(title + ".pdf")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
					.build();
			// The layout counts as changed only when the new attributes differ from the old ones,
			// so an unchanged layout lets the framework keep what it already wrote.
			callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
		}

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
				CancellationSignal cancellationSignal, WriteResultCallback callback) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContentResolver().openInputStream(documentUri);
				out = new FileOutputStream(destination.getFileDescriptor());
				byte[] buf = new byte[8192];
				int n;
				// The loop stops when read returns -1 at the end of the stream. Cancellation is
				// checked before each chunk of up to 8192 bytes, so a cancel stops the copy
				// partway and is reported instead of a finish.
				while ((n = in.read(buf)) > 0) {
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						return;
					}
					out.write(buf, 0, n);
				}
				// The whole file was copied, so all pages are reported as written, whatever range
				// was asked for.
				callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<PDA.OW>" + e.toString());
				// A failed open or copy is logged and reported as a failed write with the
				// exception text.
				callback.onWriteFailed(e.toString());
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFinish() {
			// The framework calls this once the job is done or abandoned, which closes the screen.
			PrintDialogActivity.this.finish();
		}
	}
}
