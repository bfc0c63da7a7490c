/*
 * Holds one update catalog entry, filling each field from a text block through the BlockList
 * parser. Absent keys leave the strings null and the size zero.
 */
package app.updater;

import app.auth.errors.BlockList;

public class ProductEntry
{
	// members
	String productCode;
	String minVersion;
	String maxVersion;
	String os;
	String variant;
	String serialNumber;
	String beta;
	String title;
	String description;
	int size;
	String file;

	// constructor
	public ProductEntry(BlockList parser, String block)
	{
		this.productCode = parser.getValue(block, "ProdCode", null);
		this.minVersion = parser.getValue(block, "MinVersion", null);
		this.maxVersion = parser.getValue(block, "MaxVersion", null);
		this.os = parser.getValue(block, "OS", null);
		this.variant = parser.getValue(block, "Var", null);
		this.serialNumber = parser.getValue(block, "SN", null);
		this.beta = parser.getValue(block, "Beta", null);
		this.title = parser.getValue(block, "Title", null);
		String desc = parser.getValue(block, "Description", null);
		// Pipe characters in the description become line breaks, so one stored value can carry
		// several lines.
		this.description = desc != null ? desc.replace('|', '\n') : null;
		this.size = parser.getInt(block, "Size", 0);
		this.file = parser.getValue(block, "File", null);
	}
}
