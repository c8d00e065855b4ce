/*
 * Callbacks for picking image, audio, video or signature input for a view, and for deleting or
 * handling image and container controls.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.view.View;

interface ImageSelectListener {
	void selectImage(View view, int imageIndex);
	void selectAudio(View view);
	void selectVideo(View view);
	void getNewSignature(View view);
	void deleteImage(FormImage fImageMain);
	void handleImage(FormContainer fContainerControl);
}
