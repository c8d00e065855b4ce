package com.DB.android.wifi.CellicaDatabase;

/**
 * Holds the image view type EditDialog declares (EditDialog.imageView); nothing else uses it.
 */
class EditScreen {
	static class NewImageView {
	}
}
