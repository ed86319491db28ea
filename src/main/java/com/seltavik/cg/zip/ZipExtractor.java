package com.seltavik.cg.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a bundled archive into a folder, keeping the paths its entries hold.
 */
public class ZipExtractor {

	private final InputStream input;
	private final String destDir;
	private final String archiveName;

	public ZipExtractor(InputStream input, String destDir, String archiveName) {
		this.input = input;
		this.destDir = destDir;
		this.archiveName = archiveName;
	}

	public void extract() {
		File root = new File(destDir);
		byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(input)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File target = new File(root, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					for (int n; (n = zip.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			System.out.println("Could not extract " + archiveName + ": " + e);
		}
	}
}
