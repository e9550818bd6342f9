/*
 * Keeps one installation id per install, mirrored between a file at FileUtil.DEVICE_UNIQUE_FILE
 * and the DatabaseHelper store, and held in memory once found. getDeviceId reads the file first
 * and then the database, and generates a random UUID only when neither holds an id; whichever
 * source supplies the id is copied into the other. The helper is built lazily from the context
 * last passed to getDeviceId, so that method must run before any store access.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;

import media.video.music.slideshow.effect.activity.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {
	
	private static DatabaseHelper idStore = null;
	private static Context appContext = null;
	private static String cachedId = null;
	
	private static DatabaseHelper getIdStore() {
		if(idStore == null)
			idStore = new DatabaseHelper(appContext);
		return idStore;
	}
	
	private static String readIdFile(File f) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		byte[] bytes = new byte[(int) raf.length()];
		raf.readFully(bytes);
		raf.close();
		String id = new String(bytes);
		return id;
	}

	private static void writeIdFile(File f, String id) throws IOException {
		FileUtil.ensureAppDir();
		
		FileOutputStream out = new FileOutputStream(f);
		String value = id;
		// When id is null a fresh random UUID string is written; an id that is passed in is
		// written unchanged.
		if(value == null)
			value = (UUID.randomUUID()).toString();
		out.write(value.getBytes());
		out.close();
		
		// a newly generated id is also stored in the database
		if(id == null)
			getIdStore().saveInstallationId(value);
	}

	/**
	 * Synchronized, so two callers cannot both generate an id. Any exception is only printed, and
	 * the result may then be null; a later call retries while cachedId is still null.
	 */
	public synchronized static String getDeviceId(Context context) {
		appContext = context;
		if(cachedId==null){
			File installation = new File(FileUtil.DEVICE_UNIQUE_FILE);
			try {
				if(!installation.exists()) {
					cachedId = getIdStore().loadInstallationId();
					if(cachedId != null) {
						writeIdFile(installation, cachedId);
					} else {
						writeIdFile(installation, null);
						cachedId = readIdFile(installation);
					}
				} else {
					cachedId = readIdFile(installation);
					getIdStore().saveInstallationId(cachedId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cachedId;
	}

}
