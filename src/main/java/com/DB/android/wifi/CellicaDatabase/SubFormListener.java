/*
 * Declares byte action codes passed to subFormAction with a control ID, plus lookups for formula
 * use and an image selection listener.
 */
package com.DB.android.wifi.CellicaDatabase;

interface SubFormListener{
	byte SHOW_MESSAGE=0,CAPTURE=2,ReMap=1,REFRESHALL=5,REFRESH_FORM=6,SUBFORM_IN_NORMAL_MODE=8,SUBFORM_IN_EDIT_MODE=7;
	boolean isControlIDUsedInMainFormFormula(String controlid);	
	void subFormAction(byte action, String controlid);
	ImageSelectListener getImageSelectListener();
}
