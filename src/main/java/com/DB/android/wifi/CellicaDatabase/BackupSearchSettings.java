package com.DB.android.wifi.CellicaDatabase;

import android.database.DatabaseUtils;

import java.util.Vector;

/**
 * Search options and the where clause they make. SearchString starts empty, SelectedColumns starts
 * null, and all flags start false.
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

	/**
	 * Builds " Where (...)" for the search settings. The searched columns are the selected ones, or
	 * every non-image data column when all fields are searched. Each word (all words together
	 * unless MultipleWordSearch splits them) must match some searched column: anywhere in the
	 * value, at its start (FieldBeginsWith or a date search) or as a whole word (WholeWordOnly).
	 * The query is handed on as text to the data layer and the screens, so the search words are
	 * written as escaped SQL literals.
	 */
	String getWhereClause(String[] columnNames, short[] columnTypes) {
		Vector<String> cols = new Vector<String>();
		if (SearchAllFields || SelectedColumns == null) {
			for (int i = 4; i < columnNames.length; i++)
				if (i >= columnTypes.length || columnTypes[i] != -2)
					cols.add(columnNames[i]);
		} else {
			for (String c : SelectedColumns)
				cols.add(c);
		}
		String text = SearchString == null ? "" : SearchString.trim();
		String[] words = MultipleWordSearch ? text.split("\\s+") : new String[] { text };

		StringBuilder where = new StringBuilder();
		for (String word : words) {
			if (word.length() == 0)
				continue;
			StringBuilder any = new StringBuilder();
			for (String col : cols) {
				if (any.length() > 0)
					any.append(" OR ");
				String c = "[" + col + "]";
				if (WholeWordOnly && !datesearchFlag) {
					any.append("(").append(c).append(" LIKE ").append(lit(word))
							.append(" OR ").append(c).append(" LIKE ").append(lit(word + " %"))
							.append(" OR ").append(c).append(" LIKE ").append(lit("% " + word))
							.append(" OR ").append(c).append(" LIKE ").append(lit("% " + word + " %")).append(")");
				} else if (FieldBeginsWith || datesearchFlag) {
					any.append(c).append(" LIKE ").append(lit(word + "%"));
				} else {
					any.append(c).append(" LIKE ").append(lit("%" + word + "%"));
				}
			}
			if (any.length() == 0)
				continue;
			if (where.length() > 0)
				where.append(" AND ");
			where.append("(").append(any).append(")");
		}
		if (where.length() == 0)
			return " ";
		return " Where (" + where + ") ";
	}

	private static String lit(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}
}
