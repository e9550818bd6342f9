/*
 * Keeps decoded bitmaps in memory under string keys within a byte budget. put stores a bitmap once
 * per key, then evicts in least-recently-used order and recycles each evicted bitmap until the
 * total fits. Pinned keys are never evicted. A separate reference-count map is raised by acquire
 * and cleared by put or release.
 */
package media.video.music.slideshow.effect.imagecache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;

public class MemoryCache {
    private final String tag = "MemoryCache";

    /**
     * Access-ordered LinkedHashMap (third argument true): every get moves the entry to the end, so
     * iteration starts at the least recently used bitmap.
     */
    private Map<String, Bitmap> bitmaps=Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    /**
     * Unlike bitmaps, this map is not synchronized. release removes a key's entry outright,
     * whatever its count.
     */
    private HashMap<String, Integer> refCounts=new HashMap<String, Integer>();
    private long currentSize = 0;
    private long maxSize=1000000;
    private List<String> pinnedKeys;

    public MemoryCache(){
        clear();
        // The budget is a tenth of the heap, capped by setLimit.
        setLimit(Runtime.getRuntime().maxMemory()/10);
    }

    public void setLimit(long new_limit){
        // Caps the budget at 30 bitmaps of the largest thumbnail size at 4 bytes per pixel:
        // 480*320*4*30 = 18,432,000 bytes. A 256 MB heap gives a tenth of 26,843,545 bytes, so the
        // cap applies.
        int maxLimit = ImageLoader.maxWidth*ImageLoader.maxHeight*4*30;
        if(new_limit > maxLimit){
            maxSize = maxLimit;
        }else{
            maxSize = new_limit;
        }
        SystemRuntimeInfo.logMemory("MemoryCache setLimit:");
        LogUtil.info(tag, "MemoryCache limitMemory: " + MathUtil.roundDouble((double)maxSize/1024/1024, 4, 4) + "MB");
    }

    // acquire a key - inUse counter nums++
    public void acquire(String key, boolean onReuse){
        try{
            // The first acquire of a key, or one with onReuse, sets the count to 1, and later
            // acquires add 1.
            if(!refCounts.containsKey(key))
                refCounts.put(key, 1);
            else if(onReuse)
                refCounts.put(key, 1);
            else
                refCounts.put(key, refCounts.get(key)+1);
        }catch(NullPointerException e){

        }
    }
    // release a key - drops its inUse counter
    public void release(String key){
        try{
            if(refCounts.containsKey(key))
                refCounts.remove(key);
        }catch(NullPointerException e){

        }
    }

    public Bitmap get(String id){
        try{
            if(!bitmaps.containsKey(id))
                return null;
            return bitmaps.get(id);
        }catch (NullPointerException ex){
            return null;
        }
    }

    public void put(String id, Bitmap bitmap) {
        LogUtil.info(tag, "put id="+ id + " before size:" +MathUtil.roundDouble((double)currentSize/1024/1024, 4, 4)+"MB");
        SystemRuntimeInfo.logMemory("MemoryCache put before:");
        try{
            release(id);
            // An existing entry is never replaced, and null or recycled bitmaps are not stored.
            // release runs first, so the count is cleared either way.
            if(bitmaps.containsKey(id) || bitmap==null || bitmap.isRecycled())
                return;
            bitmaps.put(id, bitmap);
            if(bitmap==null || bitmap.isRecycled())
                return;
            // The size is counted only after insertion and trimmed at once. The new bitmap is the
            // most recently used entry, so it is evicted last.
            currentSize += sizeOf(bitmap);
            LogUtil.info(tag, "put after size:" +MathUtil.roundDouble((double)currentSize/1024/1024, 4, 4)+"MB");
            trimToLimit();
        }catch (Throwable e){
            e.printStackTrace();
        }
        SystemRuntimeInfo.logMemory("MemoryCache put after:");

    }

    private void trimToLimit() {
        LogUtil.info(tag, "checkSize size=" +MathUtil.roundDouble((double)currentSize/1024/1024, 4, 4) +"MB length="+bitmaps.size());
        if(currentSize <= maxSize)
            return;
        Iterator<Map.Entry<String, Bitmap>> it=bitmaps.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, Bitmap> entry=it.next();
            // Pinned keys are skipped, so if every entry is pinned the loop ends with the size
            // still above the limit.
            if(pinnedKeys != null && pinnedKeys.contains(entry.getKey())){
                continue;
            }
            Bitmap currentBitmap = entry.getValue();
            currentSize-=sizeOf(currentBitmap);
            if (currentBitmap!= null && !currentBitmap.isRecycled()){
                // Evicted bitmaps are recycled here, and ImageLoader checks isRecycled before it
                // uses a cached one.
                currentBitmap.recycle();
                LogUtil.info(tag, "checkSize bitmap recycle~");
            }
            it.remove();
            if(currentSize<=maxSize)
                break;
        }
        LogUtil.info(tag, "checkSize Clean cache. New size "+bitmaps.size());
    }

    public void clear(){
        LogUtil.info(tag, "clear all~");
        SystemRuntimeInfo.logMemory("MemoryCache clear before:");
        try{
            if(bitmaps!=null && bitmaps.size() != 0){
                for(Bitmap bmp: bitmaps.values()){
                    if(bmp!=null && !bmp.isRecycled())
                        bmp.recycle();
                }
                bitmaps.clear();
            }

            currentSize = 0;
            refCounts.clear();
            System.gc();
        }catch(Exception ex){
            LogUtil.error(tag, "清理内存出错 NullPointer");
            ex.printStackTrace();
        }

        SystemRuntimeInfo.logMemory("MemoryCache clear after:");

    }

    long sizeOf(Bitmap bitmap){
        if(bitmap==null)
            return 0;
        // Bytes per row times the number of rows, so a 480x320 ARGB_8888 bitmap takes 1920 * 320 =
        // 614,400 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void setPinnedKeys(List<String> keys){
        // The list is kept as given and searched linearly at each eviction step.
        pinnedKeys=keys;
    }
}
