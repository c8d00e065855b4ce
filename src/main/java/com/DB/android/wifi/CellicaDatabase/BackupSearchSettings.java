package com.DB.android.wifi.CellicaDatabase;

/**
 * Plain holder of search options. SearchString starts empty, SelectedColumns starts null, and all
 * flags start false.
 */
class BackupSearchSettings 
{
	public String SearchString = "";
	public String[] SelectedColumns = null;
    public boolean FieldBeginsWith = false;
	public boolean datesearchFlag = false;
    public boolean SearchAllFields = false;
    public boolean WholeWordOnly = false;
    public boolean CaseSensitive = false;
    public boolean MultipleWordSearch = false;
    
    public String[] JumpColumnName;
    public String[] JumpValue;
    
	public BackupSearchSettings() 
	{
	}
}
