/*
 * Keeps the media pins the renderer draws, and reuses a pin when a clip's source and placement are
 * unchanged so no second pin is built. createFromFile first asks findByParams for a file-created
 * pin whose path, geometry, rotation and, for non-images, trim range all match the clip. A hit is
 * rebound to the clip; a miss builds a new pin with a fresh FxFrame renderer and files it in both
 * items and fileItems. findByTexture searches the wider items list by renderer identity.
 */
package hl.productor.fxlib;

import java.util.ArrayList;
import java.util.Vector;

import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileUtil;

public class MediaPinList {
   public ArrayList<MediaPin> allItems = new ArrayList<>();
   /**
    * Only pins built by createFromFile; findByParams searches this list and nothing else.
    */
   ArrayList<MediaPin> fileItems = new ArrayList<>();
   /**
    * Every pin passed to addItem, including the file pins; getCount and getItem index into this
    * list.
    */
   Vector<MediaPin> items = new Vector<>();

   /**
    * Returns the list size after the append, so the first add returns 1.
    */
   public int addItem(MediaPin item) {
      this.items.add(item);
      return this.items.size();
   }

   public int getCount() {
      return this.items.size();
   }

   public MediaPin getItem(int index) {
      return this.items.get(index);
   }

   public ArrayList<MediaPin> getFileItems() {
      return this.fileItems;
   }

   /**
    * Compares renderers by reference, not equals, and returns the first match, or null when
    * nothing matches or the list is empty.
    */
   public MediaPin findByTexture(FxFrame texture) {
      int itemCount = this.items.size();
      MediaPin found = null;

      int i = 0;
      while (true) {
         if (i >= itemCount) {
            break;
         }

         MediaPin pin = this.items.get(i);
         if (pin.getRenderer() == texture) {
            found = pin;
            break;
         }
         i++;
      }

      return found;
   }

    public MediaPin findByParams(MediaClip2 mediaClip) {
        int itemCount = this.fileItems.size();
        MediaPin found = null;
        for (int i = 0; i < itemCount; i++) {
            String path=mediaClip.path;
            MediaPin pin = this.fileItems.get(i);
            // images may be served from a cached copy when it exists
            if (mediaClip.type == MediaType.Image && mediaClip.cacheImagePath != null && FileUtil.fileExists(mediaClip.cacheImagePath)) {
                path = mediaClip.cacheImagePath;
            }
            // Source paths compare ignoring case, and trim start and end are compared only when
            // the clip is not an image; any other difference, such as a moved topleftXLoc, misses
            // here and makes createFromFile build a new pin.
            if (pin.sourcePath.equalsIgnoreCase(path) && pin.topLeftX == mediaClip.topleftXLoc && pin.topLeftY == mediaClip.topleftYLoc && pin.adjustWidth == mediaClip.adjustWidth && pin.adjustHeight == mediaClip.adjustHeight && pin.picWidth == mediaClip.picWidth && pin.picHeight == mediaClip.picHeight && pin.rotation == mediaClip.rotationNew && pin.rotationOffset == mediaClip.video_rotation && (mediaClip.type == MediaType.Image || (pin.clip.trimStartTime == mediaClip.trimStartTime && pin.clip.trimEndTime == mediaClip.trimEndTime))) {
                found = pin;
                break;
            }
        }
        return found;
    }

    /**
     * Copies position, size and rotation only; source path, type and trim times stay as the pin
     * already had them.
     */
    public void updateParams(MediaPin pin, MediaClip2 mediaClip) {
        pin.topLeftX = mediaClip.topleftXLoc;
        pin.topLeftY = mediaClip.topleftYLoc;
        pin.adjustWidth = mediaClip.adjustWidth;
        pin.adjustHeight = mediaClip.adjustHeight;
        pin.picWidth = mediaClip.picWidth;
        pin.picHeight = mediaClip.picHeight;
        pin.rotation = mediaClip.rotationNew;
        pin.rotationOffset = mediaClip.video_rotation;
    }

    public MediaPin createFromFile(MediaClip2 mediaClip) {
        MediaPin mediaPin;
        MediaPin findByParams = findByParams(mediaClip);
        MediaPin found = findByParams;
        LogUtil.info("MediaPin", "createFromFile begin!!");
        // A matching pin is reused and pointed at the new clip object instead of allocating
        // another renderer.
        if (found != null) {
            found.setClip(mediaClip);
            updateParams(found, mediaClip);
            mediaPin = found;
        } else {
            String sourcePath = mediaClip.path;
            MediaType sourceType = mediaClip.type;
            if (sourceType == MediaType.Image && mediaClip.cacheImagePath != null && FileUtil.fileExists(mediaClip.cacheImagePath)) {
                sourcePath = mediaClip.cacheImagePath;
            }
            boolean userChangeRotation = mediaClip.userChangeRotation;
            int userRotation = mediaClip.userRotation;
            MediaPin pin = new MediaPin();
            pin.setSourcePath(sourcePath);
            pin.setSourceType(sourceType);
            pin.setClip(mediaClip);
            pin.topLeftX = mediaClip.topleftXLoc;
            pin.topLeftY = mediaClip.topleftYLoc;
            pin.adjustWidth = mediaClip.adjustWidth;
            pin.adjustHeight = mediaClip.adjustHeight;
            pin.picWidth = mediaClip.picWidth;
            pin.picHeight = mediaClip.picHeight;
            pin.rotation = mediaClip.rotationNew;
            pin.rotationOffset = mediaClip.video_rotation;
            pin.setRenderer(new FxFrame());
            // User rotation is applied only to newly built image pins; reused pins and videos skip
            // it.
            if (sourceType == MediaType.Image) {
                pin.applyRotation(userChangeRotation, userRotation);
            }
            // Added to both lists so the pin is counted by getCount and can also be found by
            // findByParams on later calls.
            addItem(pin);
            this.fileItems.add(pin);
            mediaPin = pin;
        }
        return mediaPin;
    }
}
