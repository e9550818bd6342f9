/*
 * Packs a file or folder tree into a zip archive and unpacks archives into a target folder.
 * Packing recurses through the tree, writing each file as one entry and each empty folder as an
 * entry ending in a separator. Unpacking skips entries that resolve outside the target, makes
 * parent folders for each file through createFileWithParents, and continues past entries that
 * fail.
 */
package media.video.music.slideshow.effect.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import media.video.music.slideshow.effect.tool.LogUtil;

public class ZipUtil {

	@Override
	public void finalize() throws Throwable {
	}

	public static void zipFolder(String path, String destination) throws Exception {
		LogUtil.debug("XZip", "ZipFolder(String, String)");
		ZipOutputStream Zout;

		Zout = new ZipOutputStream(new FileOutputStream(destination));
		File srcFile = new File(path);

		// Names are relative to the source's parent, so the top folder's name is kept: zipping
		// /x/proj stores a.txt as proj/a.txt.
		zipFiles((srcFile.getParent() + File.separator), srcFile.getName(), Zout);

		Zout.finish();
		Zout.close();
	}

	private static void zipFiles(String rootFolder, String path, ZipOutputStream zipOutputSteam) throws Exception {
		LogUtil.debug("XZip", "ZipFiles(String, String, ZipOutputStream)");
		if (zipOutputSteam == null)
			return;
		File file = new File(rootFolder + path);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(path);
			FileInputStream inputStream = new FileInputStream(file);
			try {
				zipOutputSteam.putNextEntry(zipEntry);
				int len;
				byte[] buffer = new byte[4096];

				while ((len = inputStream.read(buffer)) != -1) {
					zipOutputSteam.write(buffer, 0, len);
				}
				zipOutputSteam.closeEntry();
			} finally {
				inputStream.close();
			}
		} else {
			String fileList[] = file.list();
			//空文件夹
			if (fileList.length <= 0) {
				// Names use File.separator, and an empty folder still gets an entry so it
				// reappears on unzip.
				ZipEntry zipEntry = new ZipEntry(path + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}
			//非空文件夹递归
			for (int i = 0; i < fileList.length; i++) {
				zipFiles(rootFolder, path + File.separator + fileList[i], zipOutputSteam);

			}
		}
	}

	@SuppressWarnings({ "rawtypes" })
	public static void unzip(String strZipFile, String targetPlace, boolean coverage) throws IOException {
		ZipFile file = new ZipFile(strZipFile);
		Enumeration entries = file.entries();
		// Get the list of entries in zip
		int BUFFER = 1024;
		byte[] buf = new byte[BUFFER];
		while (entries.hasMoreElements()) {
			try {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// skip entries that would resolve outside the target folder
				File target = new File(targetPlace, entry.getName());
				// Appending the separator also rejects a sibling such as out2 next to out, as well
				// as an entry resolving to the target itself.
				if (!target.getCanonicalPath().startsWith(new File(targetPlace).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					// Folders are not created here; createFileWithParents makes them when a file
					// inside is written. A plain file already at the folder's path is deleted.
					File item = new File(targetPlace + File.separator + entry.getName());
					if (item.exists()) {
						if (item.isDirectory()) {

						} else {
							item.delete();
						}
					}
					continue;
				}
				File fileEntry = createFileWithParents(targetPlace, entry.getName());

				// With coverage set, an existing file is deleted first; without it,
				// FileOutputStream still truncates and overwrites it.
				if (coverage && fileEntry.exists()) {
					try {
						FileUtil.deleteFile(fileEntry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int fileSize = 0;
				// extract each entry from zip
				BufferedInputStream is = new BufferedInputStream(file.getInputStream(entry));
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileEntry));
				while ((fileSize = is.read(buf, 0, BUFFER)) != -1) {
					os.write(buf, 0, fileSize);
				}
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		file.close();

	}

	/**
	 * Returns the file for the given entry path below targetPalce, creating its parent folders.
	 */
	public static File createFileWithParents(String targetPalce, String strFile) {
		File file = null;
		// Example: a/b/c.txt under /t creates /t/a/b and returns /t/a/b/c.txt without creating the
		// file. split drops trailing empty parts, so a/b/ becomes file b in folder a.
		String[] tempArr = strFile.split("/");
		file = new File(targetPalce);
		if (tempArr.length > 1) {
			for (int j = 0; j < tempArr.length - 1; j++) {
				file = new File(file, tempArr[j]);
			}
		}
		if (!file.exists())
			file.mkdirs();
		File destFile = new File(file, tempArr[tempArr.length - 1]);
		return destFile;
	}
}
