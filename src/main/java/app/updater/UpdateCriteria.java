/*
 * Values that findEntry compares catalog entries against; a beta of zero means non-beta.
 */
package app.updater;

public class UpdateCriteria
{
	public String productCode = null;
	public String version = null;
	public String variant = null;
	public String serialNumber = null;
	public int beta = 0;
}
