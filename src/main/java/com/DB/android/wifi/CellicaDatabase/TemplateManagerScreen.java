package com.DB.android.wifi.CellicaDatabase;

/**
 * Target of the Template Manager entries of homeScreen's menu and drawer (no extras).
 */
public class TemplateManagerScreen extends HomeReturningActivity {
}
