package app.util;

import java.io.IOException;

/**
 * The countries, read from "NAME;CODE" lines (ISO 3166); the US row is the default.
 */
public class CountryTable extends RecordList {
	public static int COLUMN_CODE = 1;

	public CountryTable(String path) throws IOException {
		super(path);
	}

	public String getValue(int column, int row) {
		return column == COLUMN_CODE ? getValue(row) : getKey(row);
	}

	public int getDefaultIndex() {
		for (int i = 0; i < size(); i++)
			if (getValue(i).equals("US"))
				return i;
		return 0;
	}
}
