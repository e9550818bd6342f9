/*
 * Keeps output streams open for log files, keyed by path, and appends timestamped lines to them.
 * openFile closes any stream already held for the path, creates the directory and file, then
 * registers a new stream under a fresh id. writeLine writes by id, while writeToFile and
 * writeToSharePath find or open the path's stream first. Streams stay open until the same path is
 * opened again. The four writing methods synchronize on lock, and reentrant monitors let
 * writeToFile call openFile and writeLine while holding it.
 */
package media.video.music.slideshow.effect.util;

import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;

import com.videomaker.editor.paths.ExportPaths;

public class FileWriterUtil {
	private static FileWriterUtil instance = null;
	private String logTag = "FileWriterUtil";
	/**
	 * Both maps must change together: idsByPath gives a path's id and streamsById that id's
	 * stream, and openFile removes or adds an entry in each.
	 */
	private HashMap<Integer,FileOutputStream> streamsById= new HashMap<Integer,FileOutputStream>();
	private HashMap<String,Integer> idsByPath= new HashMap<String,Integer>();
	private int writeCount = 0;
	private String lastPath = null;
	private boolean useHwEncoding = Tools.isAppendLogEnabled(VideoEditorApplication.getInstance());
	private final Boolean lock = false;
	
	public static FileWriterUtil getInstance() {
		if(null == instance) {
			instance = new FileWriterUtil();
		}
		return instance;
	}
	
	public int openFile(String path, boolean needWriteHeader, boolean isAppend) {
		synchronized (lock) {
			if(idsByPath.containsKey(path)) {
				int id = idsByPath.get(path);
				if(streamsById.containsKey(id)){
					FileOutputStream fo = streamsById.get(id);
					if(null!=fo) {
						try {
							fo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					streamsById.remove(id);
				}
				idsByPath.remove(path);
			}
			int id = 0;
			if(FileUtil.makeDirs(FileUtil.getFileDirectory(path))){
				if(FileUtil.isFileExist(path) || FileUtil.createNewFile(path)) {
					FileOutputStream fo;
					try {
						// The counter advances before the stream opens, so ids start at 1 and a
						// failed open still uses up a number; 0 is returned only when nothing was
						// registered, and writeLine returns false for it.
						writeCount++;
						id = writeCount;
						File f = new File(path);
						fo = new FileOutputStream(f,isAppend);
						if(needWriteHeader){
							String header = ExportPaths.getLogHeader(null);
							if(null!=header && header.length() > 0) {
								fo.write(header.getBytes());
							}
						}
						streamsById.put(id,fo);
						idsByPath.put(path,id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return id;
		}
	}
	public boolean writeToSharePath(String fileName,String message) {
		synchronized (lock) {
			if(null==fileName) {
				fileName = "shareWriteFilePath.txt";
			}
			return writeToFile(StoragePaths.getShareFileDir()+fileName,message);
		}
	}
	
	public boolean writeToFile(String path,String message) {
		synchronized (lock) {
			int id = 0;
			// A stored id is reused only while the file still exists; if it was deleted, the path
			// is reopened with a header, replacing the old entry.
			if(idsByPath.containsKey(path) && FileUtil.isFileExist(path)) {
				id = idsByPath.get(path);
			}
			if(id==0) {
				id = openFile(path, true, useHwEncoding);
			}
			return writeLine(id,message);
		}
	}

	public boolean writeLine(int id,String message) {
		synchronized (lock) {
			boolean success = false;
			LogUtil.info(logTag, "FileWriterUtil write fileId:" + id + " [" + toString().substring(toString().indexOf("@")) + "]" + "" + " message:" + message);
			if(id > 0 && streamsById.containsKey(id)) {
				try {
					FileOutputStream fo = streamsById.get(id);
					if(null!=fo) {
						// Each line is the timestamp, then the part of this object's default
						// toString from "@" onward, then the message and a newline.
						fo.write((TimestampFormatter.currentTimestamp()+"   ["+toString().substring(toString().indexOf("@"))+"]" + message + "\n").getBytes());
						success = true;
					}else{
						success = false;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return success;
		}
	}
	
	static class TimestampFormatter
	{
	    public static String currentTimestamp()
	    {
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    		Date curDate = new Date(System.currentTimeMillis());
	        return sdf.format(curDate);
	    }
	}
}
