package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.column;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.control;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.open;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.press;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.ImageEditor.ImageEditorActivity;
import com.DB.android.wifi.ImageEditor.ImageRotateActivity;

/** Pictures and signatures in the sample form's containers and the grid's edit dialog, and the screens that show the records' images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RunApp.RealTabHost.class, RunApp.RealTabSpec.class })
public class ImageScreensTest {

	/** The sample form's containers: a picture of EmployeePhoto, a signature of EmployeeSignature. */
	private static final String PHOTO = "ImageSignature", SIGNATURE = "ImageSignature1";

	@Rule
	public final TestApp app = new TestApp();

	@Before
	public void noInstantUpload() {
		SyncSettings.getInstance().setInstantSync(false);
	}

	/** The file the first record keeps for an image column. */
	private static File stored(String column) {
		return new File(CSSUtilities.getFilePath("SampleOrders", column, 1, 1, 0, 2));
	}

	private static Bitmap decode(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** A picture of width x height, its left half red. */
	private static void writePicture(String path, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		for (int x = 0; x < width / 2; x++)
			for (int y = 0; y < height; y++)
				b.setPixel(x, y, Color.RED);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void tap(FormScreen form, String container) throws Exception {
		((ViewGroup) control(form.v1, container)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Bitmap shown(FormScreen form, String container) throws Exception {
		return ((BitmapDrawable) ((ImageView) ((ViewGroup) control(form.v1, container)).getChildAt(0)).getDrawable()).getBitmap();
	}

	/** A container's picture in edit mode: its Options, then one of them. */
	private static void option(View container, int item) {
		((ViewGroup) container).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** Edit, then an option of the photo container. */
	private static void photoOption(FormScreen form, int item) throws Exception {
		press(form, "Btn_Edit");
		option(control(form.v1, PHOTO), item);
	}

	/** Starts the screen the activity asked a result of. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands a sub-screen's result back to the screen that started it. */
	private static void answer(Activity from, Activity to) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(to).getResultCode(),
				shadowOf(to).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The editor's camera button, Camera, and the camera's picture: width x height, its left half red. */
	private static void takePicture(ImageEditorActivity editor, int width, int height) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		editor.findViewById(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView choice = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Camera", choice.getAdapter().getItem(0).toString());
		choice.performItemClick(null, 0, 0);
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals("content://media/external/file/1", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		writePicture(MediaScanner.scanned, width, height);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** The editor's Save (its action bar icon) writes the picture on a thread, then returns it. */
	private static void saveEditor(Activity form, ImageEditorActivity editor) throws Exception {
		shadowOf(editor).clickMenuItem(android.R.id.home);
		TestApp.waitFor(editor::isFinishing);
		answer(form, editor);
	}

	/** The device's media store: the camera's output file, scanned as its intent leaves the app, is handed on as a content Uri. */
	public static class MediaScanner extends ContentProvider {
		static String scanned;

		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void pictureTakenForTheRecordIsStoredAndShown() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		photoOption(form, 0); // Change Image
		ImageEditorActivity editor = next(form, ImageEditorActivity.class);
		takePicture(editor, 40, 20);
		saveEditor(form, editor);
		assertEquals(40, shown(form, PHOTO).getWidth());
		press(form, "Btn_New"); // Save

		Bitmap kept = decode(stored("EmployeePhoto"));
		assertEquals(40, kept.getWidth());
		assertTrue(Color.red(kept.getPixel(5, 10)) > 200 && Color.blue(kept.getPixel(5, 10)) < 60);
		assertEquals(40, shown(form, PHOTO).getWidth());
		assertEquals("-5", column("select recordStatus from SampleOrders where OrderID = 1001"));
		assertEquals("1", column("select count(*) from resendRecordsTab where profileName = 'SampleOrders'"));

		// Edit again: the container's dialog, Send As Email and Save To SDCard carry the stored picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(form, "Btn_Edit");
		tap(form, PHOTO);
		boolean showsPicture = false;
		for (ImageView v : TestApp.views(TestApp.dialog().getWindow().getDecorView(), ImageView.class))
			showsPicture |= v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 40;
		assertTrue(showsPicture);
		option(control(form.v1, PHOTO), 2); // Send As Email
		assertPicture(new File(Environment.getExternalStorageDirectory(), "tempImage.png"));
		option(control(form.v1, PHOTO), 3); // Save To SDCard
		AlertDialog name = TestApp.dialog();
		TestApp.edits(name).get(0).setText("photo");
		TestApp.ok(name);
		assertPicture(new File(Environment.getExternalStorageDirectory(), "photo.png"));
	}

	/** A copy of the picture takePicture made: 40 x 20, its left half red. */
	private static void assertPicture(File file) throws Exception {
		Bitmap copy = decode(file);
		assertEquals(40, copy.getWidth());
		assertTrue(Color.red(copy.getPixel(5, 10)) > 200 && Color.blue(copy.getPixel(35, 10)) > 200);
	}

	@Test
	public void pictureRotatedInTheEditorIsStoredRotated() throws Exception {
		writePicture(stored("EmployeePhoto").getPath(), 40, 20);
		FormScreen form = open("SampleOrders_Form");
		photoOption(form, 0);
		ImageEditorActivity editor = next(form, ImageEditorActivity.class);
		editor.findViewById(6).performClick(); // rotate
		ImageRotateActivity rotate = next(editor, ImageRotateActivity.class);
		ViewGroup steps = (ViewGroup) ((ViewGroup) ((ViewGroup) rotate.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals("Rotate Right", ((Button) steps.getChildAt(1)).getText().toString());
		steps.getChildAt(1).performClick();
		shadowOf(rotate).clickMenuItem(android.R.id.home); // accept
		answer(editor, rotate);
		saveEditor(form, editor);
		press(form, "Btn_New");

		Bitmap kept = decode(stored("EmployeePhoto"));
		assertEquals(20, kept.getWidth());
		assertEquals(40, kept.getHeight());
		// the red left half is now the top (the editor saves JPEG)
		assertTrue(Color.red(kept.getPixel(10, 5)) > 200 && Color.blue(kept.getPixel(10, 5)) < 60);
		assertTrue(Color.blue(kept.getPixel(10, 35)) > 200);
	}

	@Test
	public void signatureDrawnIsSavedWithTheRecord() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		press(form, "Btn_Edit");
		tap(form, SIGNATURE);
		SignatureActivity pad = next(form, SignatureActivity.class);
		View paper = ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
		paper = ((ViewGroup) paper).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int x = 20; x <= 100; x += 10)
			paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(pad).clickMenuItem(android.view.Menu.FIRST + 4); // Erase, over the stroke's start
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 200, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 200, 0));
		shadowOf(pad).clickMenuItem(android.view.Menu.FIRST); // Done
		answer(form, pad);
		press(form, "Btn_New");

		Bitmap kept = decode(stored("EmployeeSignature"));
		assertEquals(paper.getWidth(), kept.getWidth());
		assertTrue(Color.red(kept.getPixel(50, 200)) < 100);
		assertTrue(Color.red(kept.getPixel(50, 300)) > 200);
		assertTrue(Color.red(kept.getPixel(20, 200)) > 200); // erased: white, as the pad showed it
	}

	@Test
	public void deletedPictureIsGoneFromTheRecord() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		photoOption(form, 1); // Delete Image
		press(form, "Btn_New");
		assertEquals(0, stored("EmployeePhoto").length());
		assertTrue(((FormContainer) control(form.v1, PHOTO)).isImageEmpty);
	}

	/** In navigation mode the container's picture opens the records' images; the record shown there comes back to the form. */
	@Test
	public void imagesScreenMovesTheFormToItsRecord() throws Exception {
		FormScreen form = open("SampleOrders_Form");
		tap(form, PHOTO);
		ImageActivity images = next(form, ImageActivity.class);
		assertEquals("SampleOrders_Form [1/3]", images.getSupportActionBar().getTitle().toString());
		ViewGroup bar = (ViewGroup) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) bar.getChildAt(1)).getChildAt(2).performClick(); // Next
		ShadowLooper.idleMainLooper();
		assertEquals("SampleOrders_Form [2/3]", images.getSupportActionBar().getTitle().toString());
		// Turned to landscape, the screen's new image view shows the same picture.
		int width = ((ImageView) bar.getChildAt(0)).getDrawable().getIntrinsicWidth();
		Configuration landscape = new Configuration(images.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		images.onConfigurationChanged(landscape);
		ShadowLooper.idleMainLooper();
		assertEquals(width, ((ImageView) bar.getChildAt(0)).getDrawable().getIntrinsicWidth());
		images.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		answer(form, images);
		assertEquals("SampleOrders_Form [2/3]", form.getTitle().toString());
		assertEquals("Green Valley Foods", text(form, "Txt_Customer"));
	}

	/** In the grid, an image cell's detail view shows the record's image with record navigation; Back returns to the grid on that record. */
	@Test
	public void gridImageCellOpensTheImageScreen() throws Exception {
		GridScreen grid = ProfileDataScreensTest.openProfile("SampleOrders");
		GridCell cell = null;
		for (int moves = 0; cell == null && moves < 20; moves++) {
			grid.grid.moveRight(); // as a swipe to the left does
			for (GridCell c : grid.grid.Cells[2])
				if (c.getText().toString().equals("<Image>"))
					cell = c;
		}
		cell.requestFocus();
		shadowOf(grid).clickMenuItem(1); // Detail View
		ImageGridActivity image = (ImageGridActivity) TestApp.next(grid);
		assertEquals("SampleOrders [2/3]", image.getSupportActionBar().getTitle().toString());
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		bar.getChildAt(2).performClick(); // Next
		assertEquals("SampleOrders [3/3]", image.getSupportActionBar().getTitle().toString());
		image.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Intent back = shadowOf(image).getNextStartedActivity();
		assertEquals(GridScreen.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("selectedRecordIndex", -1));
	}

	/** The grid's edit dialog takes a picture for the record's image field as a form's container does. */
	@Test
	public void gridEditDialogTakesAPictureForTheRecord() throws Exception {
		GridScreen grid = ProfileDataScreensTest.openProfile("SampleOrders");
		shadowOf(grid).clickMenuItem(6); // Edit Record, the first
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		FormContainer photo = null;
		for (FormContainer c : TestApp.views(edit.getWindow().getDecorView(), FormContainer.class))
			if (c.Info.DataColumn.equals("EmployeePhoto"))
				photo = c;
		option(photo, 0); // Change Image
		ImageEditorActivity editor = next(grid, ImageEditorActivity.class);
		takePicture(editor, 40, 20);
		saveEditor(grid, editor);
		ProfileDataScreensTest.save(edit);
		assertEquals(40, decode(stored("EmployeePhoto")).getWidth());
		assertEquals("-5", column("select recordStatus from SampleOrders where OrderID = 1001"));
	}
}
