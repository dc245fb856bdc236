/*
 * zipNetworkProject writes every file into a .tmp file next to the target and moves it onto the
 * target name only when all entries are written; after that it can delete the source files. unzip
 * recreates the entries below a destination folder. Both directions use canonical paths, so entry
 * names stay relative to the project folder.
 */
package DE.allevel.ad.logo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a network project into one zip file and unpacks it again. Entry names are
 * the paths below the project's temporary folder, which is the folder of the last file (the
 * project XML file).
 */
public class ZipUnzip {

	public static void zipNetworkProject(List<File> files, String zipPath, boolean deleteSourceFiles)
			throws IOException {
		// An empty list has no last file to take the base folder from, so it is refused.
		if (files == null || files.isEmpty()) {
			throw new IOException("No project files to save in " + zipPath);
		}
		String base = files.get(files.size() - 1).getAbsoluteFile().getParentFile().getCanonicalPath()
				+ File.separator;
		File zipFile = new File(zipPath);
		File tempFile = new File(zipPath + ".tmp");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tempFile))) {
			for (File file : files) {
				String path = file.getCanonicalPath();
				// Files below the base keep their relative path: with base /tmp/p/, the file
				// /tmp/p/dev/a.bin becomes dev/a.bin. A file outside the base, such as
				// /other/b.bin, is stored as b.bin.
				String name = path.startsWith(base) ? path.substring(base.length()) : file.getName();
				// Entry names always use '/', whatever the platform separator is.
				out.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
				try (InputStream in = new FileInputStream(file)) {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		}
		// The old project file is replaced only once the new one is complete.
		if (zipFile.exists() && !zipFile.delete() || !tempFile.renameTo(zipFile)) {
			throw new IOException("Cannot write " + zipPath);
		}
		if (deleteSourceFiles) {
			for (File file : files) {
				// The results of delete are ignored, so a file that cannot be deleted simply
				// stays.
				file.delete();
			}
		}
	}

	public static void unzip(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		// The trailing separator stops a sibling such as /tmp/destX from passing the prefix test
		// for /tmp/dest.
		String base = dest.getCanonicalPath() + File.separator;
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dest, entry.getName());
				// names that lead out of the destination folder ("..", absolute paths) are refused
				if (!file.getCanonicalPath().startsWith(base)) {
					throw new IOException("Entry outside of " + destDir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because an entry can come without directory entries
				// for its path.
				file.getParentFile().mkdirs();
				// An existing file of the same name is overwritten.
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
			}
		}
	}
}
