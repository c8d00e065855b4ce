package com.DB.android.wifi.ImageEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.DB.android.wifi.CellicaDatabase.CSSActionBarActivity;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.rec.photoeditor.graphics.ImageProcessor;

/**
 * One step of the image editor (crop, brightness, filter, rotate). It works on the bitmap shared
 * through ImageProcessor: the action bar's home icon accepts (the edited bitmap is stored back,
 * saved and RESULT_OK returned, so ImageEditorActivity reloads it), Cancel leaves it unchanged.
 */
abstract class ImageEditStepActivity extends CSSActionBarActivity {

	private static final int mnuCancel = Menu.FIRST;
	protected ImageProcessor imageProcessor;
	/** The bitmap as it was when the step opened. */
	protected Bitmap source;

	/** @return the view showing the image being edited */
	protected abstract View createEditView();

	/** Adds the step's buttons or slider to the bar below the image. */
	protected abstract void addControls(LinearLayout bar);

	/** @return the edited bitmap to store back */
	protected abstract Bitmap getEditedBitmap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.ic_action_accept);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setBackgroundDrawable(new ColorDrawable(0xff0099CC));

			imageProcessor = ImageProcessor.getInstance();
			source = imageProcessor.getBitmap();

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(createEditView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			LinearLayout bar = new LinearLayout(this);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			addControls(bar);
			root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CSSUtilities.dpToPx(48)));
			setContentView(root);
		} catch (Exception ex) {
			logHandler.getInstance().appendLogEntry("<IES.onCrt>" + ex.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, mnuCancel, 0, "Cancel")
				.setIcon(R.drawable.ic_action_cancel), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case mnuCancel:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		case android.R.id.home:
			try {
				imageProcessor.setBitmap(getEditedBitmap());
				setResult(RESULT_OK);
				imageProcessor.save();
			} catch (Exception ex) {
				logHandler.getInstance().appendLogEntry("<IES.accept>" + ex.toString());
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Adds a button that fills an equal share of the bar. */
	protected Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return b;
	}

	/** @return a copy of bmp drawn through the colour matrix */
	static Bitmap applyColorMatrix(Bitmap bmp, ColorMatrix cm) {
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(result).drawBitmap(bmp, 0, 0, paint);
		return result;
	}
}
