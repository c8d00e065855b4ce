/*
 * Callbacks to run a macro command, optionally scoped to a control by id, index or both, and to
 * test whether a command exists.
 */
package com.DB.android.wifi.CellicaDatabase;

interface MacroEventListener{
	void executeMacro(String command);
	void executeMacro(String command,String controlId );
	void executeMacro(String command,String controlId,int index);
	void executeMacro(String command, int controlIndex);
	boolean isCommandExistMacro(String command,String controlId);
}
