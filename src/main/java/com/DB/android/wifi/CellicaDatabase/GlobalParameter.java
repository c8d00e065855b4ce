package com.DB.android.wifi.CellicaDatabase;

/**
 * Extra parameter of GlobalActionListener.ExecuteGlobalAction; no action uses one yet.
 */
public class GlobalParameter
{
}
