// Stands in for IP*Works Zip's ipworkszip.IPWorksZipException: an error of ipworkszip.Zip.
package ipworkszip;

public class IPWorksZipException extends Exception {
	private static final long serialVersionUID = 1L;

	public IPWorksZipException(String message) {
		super(message);
	}
}
