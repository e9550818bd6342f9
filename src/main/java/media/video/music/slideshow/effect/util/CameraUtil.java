package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * CameraUtil queries the camera API for capabilities of a device.
 */
public class CameraUtil {
	
	private static CameraUtil instance = null;
	/**
	 * Checks if the camera is available.
	 *
	 * @param context The applications' context.
	 * @return 		  True if camera is available; False if not.
	 */
	public static boolean isCameraAvailable(Context context){
		// Reports a camera if either the package manager lists the camera feature or the camera
		// API counts at least one camera.
		if(context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)||getCameraCount()>0){
			return true;
		}
		else{
			return false;
		}
	}
    
	 /**
     * Opens the camera with the given id.
     * 
     * @return the opened camera. null if no camera is opened.
     */
    public static Camera openCamera(int cameraId) {
        Camera activeCamera = null;
    	try {
        	// Camera.open throws when the camera is busy or missing; the exception is swallowed,
        	// so callers must check for null.
        	activeCamera = Camera.open(cameraId);
        }
        catch(Exception e) {
            // the camera could not be opened; null is returned
        }
        return activeCamera;
    }
	
    /**
     * Returns the size that fits inside width x height, matches its aspect
     * ratio and has the height nearest to the requested height.
     * 
     * @param sizes   A collection of all the sizes supported by the current camera.
     * @param width   The desired width.
     * @param height  The desired height.
     * @return        The best matching size, or null if sizes is null.
     */
    public static Camera.Size chooseBestSize(List<Camera.Size> sizes,int width, int height) {
        Camera.Size toReturn = null;
        //Track the nearest matching dimension.
        double minDimension = Double.MAX_VALUE;
        
        //Calculate desired aspect ratio.
        double aspectRatio = ((double)width/height);
        
        //If we have no sizes, then return null.
		if (sizes == null) {
			return null;
		} else {
			for (Camera.Size size : sizes) {
				// The first pass considers only sizes no larger than the request in both
				// dimensions.
				if (size.width <= width && size.height <= height) {
					LogUtil.info("dd","Checking size " + size.width + "w "
							+ size.height + "h");
					// Calculate the aspect ratio for the camera size.
					double csratio = ((double) size.width / (double) size.height);
					// Check to see if this aspect ratio is within 0.1 of the
					// ratio we are setting up the camera for.
					// If it is not, then we are not interested.
					if (Math.abs(csratio - aspectRatio) > .1) {
						// Example: for a 1280x720 request the ratio is about 1.778, so 960x540
						// (about 1.778) passes and 640x480 (about 1.333) is skipped.
						continue;
					}

					// The strict less-than keeps the earliest of equally near sizes in list order.
					if((Math.abs(size.height - height) < minDimension)) {
                		minDimension = Math.abs(size.height - height);
                		toReturn = size;
                	}

				}
			}
			// If no size matched the aspect ratio, choose the one
			// with the nearest height.
			if (toReturn == null) {
				// The fallback ignores both the bounds and the ratio, so it may return a size
				// larger than requested. It returns null only for an empty list.
				minDimension = Double.MAX_VALUE;
				for (Camera.Size size : sizes) {
					if (Math.abs(size.height - height) < minDimension) {
						minDimension = Math.abs(size.height - height);
						toReturn = size;
					}
				}
			}
		}

        return toReturn;
    }
    
   /**
    * Like chooseBestSize, but independent of orientation: the ratio is the
    * larger dimension over the smaller one, heights are matched against the
    * smaller dimension and sizes are not bounded by the requested dimensions.
    */
   public static Camera.Size chooseBestSizeSwapped(List<Camera.Size> sizes,int width, int height) {
	   // width becomes the larger and height the smaller dimension
	   if (width < height) {
			// Example: a 720x1280 request becomes 1280x720, so portrait and landscape requests
			// match the same sizes.
			int temp = height;
			height = width;
			width = temp;
		}
		        
        //Calculate desired aspect ratio.
        double aspectRatio = ((double)width/height);
        
        Camera.Size toReturnSize = null;
        
		// If we have no sizes, then return null.	
		if (sizes == null) {
			 toReturnSize = null;
		} else {
		     //Track the nearest matching dimension.
		     double minDimension = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
					// The candidate's ratio is not swapped, so sizes taller than wide can only
					// match near-square requests.
					LogUtil.info("dd","Checking size " + size.width + "w "
							+ size.height + "h");
					// Calculate the aspect ratio for the camera size.
					double csratio = ((double) size.width / (double) size.height);
					// Check to see if this aspect ratio is within 0.1 of the
					// ratio we are setting up the camera for.
					// If it is not, then we are not interested.
					if (Math.abs(csratio - aspectRatio) > .1) {
						continue;
					}

					if((Math.abs(size.height - height) < minDimension)) {
                		minDimension = Math.abs(size.height - height);
                		toReturnSize = size;
                	}
			}
			// If no size matched the aspect ratio, choose the one
			// with the nearest height.
			if (toReturnSize == null) {
				// With no ratio match, the nearest height wins regardless of ratio or bounds.
				minDimension = Double.MAX_VALUE;
				for (Camera.Size size : sizes) {
					if (Math.abs(size.height - height) < minDimension) {
						minDimension = Math.abs(size.height - height);
						toReturnSize = size;
					}
				}
			}
		}

        return toReturnSize;
    }
    
    /**
     * Returns the id of the first back facing camera, 0 if there is none,
     * or -1 if the device has no camera.
     */
    public static int findBackCameraId(){
    	int mCameraId = 0;
     	try {	
     		int cameraCount = Camera.getNumberOfCameras();
    		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    		int i = 0;
    		// If no back camera breaks the loop, i ends equal to cameraCount.
    		for ( i= 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
    			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
    			}
    		}  
    		if (i >= cameraCount) {
    			i = -1;
    		}
    		// With cameras but none back facing, the result is 0, the first camera. It is -1 only
    		// when there are no cameras, and 0 if the query throws.
    		if(-1 == i && cameraCount > 0){
    			mCameraId = 0;
    		} else {
    			mCameraId = i;
    		}
     	} catch (Exception ex) {
     		ex.printStackTrace();
     	}
		return mCameraId;
    }
    
    /**
     * Returns the number of cameras on the device.
     * 
     * @return int Number of cameras on the device.
     */
	public static int getCameraCount(){
    	return Camera.getNumberOfCameras();
    }

	 /**
	  * Logs the specified set of camera sizes, sorted in descending order.
	  * @param logSizes The List of sizes to be logged. If null, "&lt;message&gt;is null~" is logged.
	  * @param message The message to be prepended.
	  */
	    public static void logCameraSizes(List<Camera.Size> logSizes,String message){
	    	//Sort in descending mode so the log prints descending as well.
	    	if(LogUtil.debugEnabled){
	    		if(null==logSizes){
	    		   LogUtil.info("CameraUtil",message+"is null~");
	    		}
	    		else{
	    		   // Sorts the caller's list in place, so it stays in descending order after this
	    		   // returns.
	    		   Collections.sort(logSizes,new CameraSizeComparator(-1));
	    		   String logMessage = message+" Size:[";
	    		   for(Camera.Size size : logSizes){
	    		       // Each entry is printed as width×height followed by a space.
	    		       logMessage+=size.width+"\u00D7"+size.height+" ";
	    		   }
	    		   logMessage+="]";
	    		   LogUtil.info("CameraUtil",logMessage);
	    		   }
	     }
	    	
	  }
	    
	    /**
	     * Logs the List of Strings specified.
	     * @param logStrings The List of Strings to be logged.
	     * @param logMessage The message prepended to the list.
	     */
	    
	    public static void logStringList(List<String> logStrings, String logMessage){
	    	if(LogUtil.debugEnabled){
	    		if(null==logStrings){
	    			LogUtil.info("CameraUtil",logMessage+"is null~");
	    			}
	    		else{
	    			LogUtil.info("CameraUtil",logMessage+":"+logStrings);
	    			}
	    	   }
	    	}
	    
	    /**
	     * Logs the List of Integers specified.
	     * @param logIntegers The List of Integers to be logged.
	     * @param logMessage The message prepended to the list.
	     */
	    
	    public static void logIntegerList(List<Integer> logIntegers, String logMessage){
	    	if(LogUtil.debugEnabled){
	    		if(null==logIntegers){
	    			LogUtil.info("CameraUtil",logMessage+"is null~");
	    			}
	    		else{
	    			LogUtil.info("CameraUtil",logMessage+":"+logIntegers);
	    		   }
	    	}
	    }
	    
         /**
          * Camera.unlock lets another process such as MediaRecorder use the camera, and lock takes
          * it back. A null camera is ignored and failures are only printed.
          */
         public static void unlockCamera(Camera camera){
            if(null!=camera){
		   try{
		       camera.unlock();
		      }
		   catch (Exception e) {
			e.printStackTrace();
		   }
	
         }
	}
	 
	 public static void lockCamera(Camera camera){
		if(null!=camera){
		try{
			camera.lock();
			}
		catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
		
	   
	}
