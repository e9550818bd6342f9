package media.video.music.slideshow.effect.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

public class SerializationUtil {

	/**
	 * Copies through a Java serialization round trip, so the list and everything it references
	 * must be Serializable, otherwise null is returned.
	 */
	public static ArrayList deepCopyList(List selectedImages){
			ArrayList result = null;
			try {
			// Write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(selectedImages);
			// Make an input stream from the byte array and read
			// a copy of the object back in.
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bis);
			// The list must be an ArrayList; another List type makes this cast throw
			// ClassCastException, which is not caught.
			result= (ArrayList)in.readObject();
			bos.close();
			out.close();
			bis.close();
			in.close();
			return result;
			} catch(OptionalDataException e) {
			e.printStackTrace();
			} catch(ClassNotFoundException e) {
			e.printStackTrace();
			} catch(IOException e) {
			e.printStackTrace();
			}
			return result;
			}
	
	/**
	 * Same round trip for any Serializable object. A failure returns null, which looks the same as
	 * copying null.
	 */
	public static Object deepCopy(Object object){
		Object result = null;
		try {
		// Write the object out to a byte array
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(object);
		// Make an input stream from the byte array and read
		// a copy of the object back in.
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream in = new ObjectInputStream(bis);
		result= in.readObject();
		bos.close();
		out.close();
		bis.close();
		in.close();
		return result;
		} catch(OptionalDataException e) {
		e.printStackTrace();
		} catch(ClassNotFoundException e) {
		e.printStackTrace();
		} catch(IOException e) {
		e.printStackTrace();
		}
		return result;
		}
	
}
