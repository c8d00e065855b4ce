/*
 * Single-method callback that receives a script string to run.
 */
package com.DB.android.wifi.CellicaDatabase;

interface ConditionalScriptExecuter {
	void executeScript(String script);
}
