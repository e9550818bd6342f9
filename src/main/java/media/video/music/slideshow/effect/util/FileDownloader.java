/*
 * Copies the body of a URL into a local file in 1 KB chunks. It returns 1 once the stream ends,
 * and 0 if the URL is malformed, the file cannot be opened or any read or write fails.
 */
package media.video.music.slideshow.effect.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

	public static int  downloadFile(String urlStr,String filename)
	{
		FileOutputStream fos = null;
		URL url;
		try {
			url = new URL(urlStr);
		
			int byteSum = 0; 
			int byteRead = 0; 
			InputStream inStream = url.openConnection().getInputStream(); 
			fos = new FileOutputStream(filename);  

			byte[] b = new byte[1024]; 
			

			// read returns -1 only at end of stream, so each chunk is written with byteRead as its
			// length, never the full buffer.
			while ((byteRead = inStream.read(b)) != -1) { 
			byteSum += byteRead; 
			System.out.println("bytesum length:"+byteSum); 
			fos.write(b, 0, byteRead); 
			}
			return 1;
			
			
		 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// fos stays null when the URL or connection fails before the file is opened, hence the
			// check before closing.
			if(fos!=null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	return 0;
	
	}
}
