// Stands in for IP*Works Zip's ipworkszip.Zip: packs and unpacks zip archives through java.util.zip.
package ipworkszip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zip {
	private String archiveFile;
	private String extractToPath = "";
	private String[] decompressedNames = new String[0];
	private String[] compressedNames = new String[0];

	public void setArchiveFile(String archiveFile) {
		this.archiveFile = archiveFile;
	}

	public void setExtractToPath(String extractToPath) {
		this.extractToPath = extractToPath;
	}

	public void setFileCount(int count) {
		decompressedNames = new String[count];
		compressedNames = new String[count];
	}

	// the file on disk that goes into the archive
	public void setFileDecompressedName(int index, String name) {
		decompressedNames[index] = name;
	}

	// its name inside the archive
	public void setFileCompressedName(int index, String name) {
		compressedNames[index] = name;
	}

	public void compress() throws IPWorksZipException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archiveFile))) {
			for (int i = 0; i < decompressedNames.length; i++) {
				File source = new File(decompressedNames[i]);
				out.putNextEntry(new ZipEntry(compressedNames[i] != null ? compressedNames[i] : source.getName()));
				Files.copy(source.toPath(), out);
				out.closeEntry();
			}
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage());
		}
	}

	public void extractAll() throws IPWorksZipException {
		try (ZipFile zip = new ZipFile(archiveFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(extractToPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new IPWorksZipException(e.getMessage());
		}
	}
}
