package app.updater;

import app.auth.errors.BlockList;
import app.util.SwingUtils;

import java.util.Vector;

public class UpdateCatalog 
{
	// member vars
	private Vector entries = new Vector();
	
	// constructor
	public UpdateCatalog(BlockList parser)
	{
		// load up the available entries
		String[] blocks = parser.getUpdateEntries();
		for (int i = 0; i < blocks.length; i++)
		{
			entries.add(new ProductEntry(parser, blocks[i]));
		}
	}
	
	// helper function
	private ProductEntry entryAt(int idx)
	{
		return (ProductEntry)entries.elementAt(idx);
	}
	
	// find an entry
	public ProductEntry findEntry(UpdateCriteria check)
	{
		// find the first entry that matches the search criteria
		for (int i = 0; i < entries.size(); i++)
		{
			// check each field
			ProductEntry entry = entryAt(i);
			boolean match = true;
			
			// check product code
			if (entry.productCode != null)
			{
				// A comma is added to both sides so only a whole list item matches. "AB" matches
				// "XY,AB" but not "ABC,XY".
				String prodCodes = entry.productCode + ',';
				if (prodCodes.indexOf(check.productCode + ',') == -1) match = false;
			}
			
			// check for the minimum version
			if (entry.minVersion != null && entry.minVersion.compareTo(check.version) > 0) match = false;
			
			// check for the maximum version
			if (entry.maxVersion != null && entry.maxVersion.compareTo(check.version) < 0) match = false;
			
			// check for os match (prefix match)
			if (entry.os != null && entry.os.toUpperCase().startsWith("WIN") && SwingUtils.isMacOs()) match = false;
			// Only WIN and MAC prefixes limit the platform. Any other OS value matches every
			// platform.
			if (entry.os != null && entry.os.toUpperCase().startsWith("MAC") && !SwingUtils.isMacOs()) match = false;
			
			// check for serial number match
			if (entry.serialNumber != null)
			{
				String serialNumber = entry.serialNumber.toUpperCase() + ',';
				// Same whole-item rule as the product code, ignoring case. check.serialNumber must
				// be set when the entry lists serials.
				if (serialNumber.indexOf(check.serialNumber.toUpperCase() + ',') == -1) match = false;
			}
			
			// check variant
			if (entry.variant != null)
			{
				String variant = check.variant.toUpperCase();
				if (entry.variant.toUpperCase().compareToIgnoreCase(variant) != 0) match = false;
			}
			
			// require matching beta
			if (entry.beta != null)
			{
				// "yes" needs a nonzero beta and "no" needs zero. Any other value must equal the
				// beta number as text, so "2" matches only beta 2.
				if (entry.beta.equalsIgnoreCase("yes"))
				{
					if (check.beta == 0) match = false;
				}
				else if (entry.beta.equalsIgnoreCase("no"))
				{
					if (check.beta != 0) match = false;
				}
				else
				{
					if (!entry.beta.equalsIgnoreCase(check.beta + "")) match = false;
				}
			}
			
			// return if this was a match
			if (match) return entry;
		}
		
		// no match found
		return null;
	}
}
