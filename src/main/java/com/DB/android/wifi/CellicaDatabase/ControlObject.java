/*
 * Wraps a control object with a flag telling whether it belongs to a subform; the two-Object
 * constructor also keeps the subform object and always sets that flag.
 */
package com.DB.android.wifi.CellicaDatabase;

public class ControlObject {

	Object ctrlObj = null;
	@SuppressWarnings("unused")
	Object subformObject = null;
	boolean isSubformControl = false;
	
	public ControlObject(Object obj, boolean isSubformCtrl ) {
		ctrlObj = obj;
		isSubformControl = isSubformCtrl;
	}

	public ControlObject(Object obj, Object sobj ) {
		ctrlObj = obj;
		subformObject = sobj;
		isSubformControl = true;
	}
	
	public ControlObject(Object obj) {
		ctrlObj = obj;
		isSubformControl = false;
	}
	
}
