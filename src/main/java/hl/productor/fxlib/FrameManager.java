package hl.productor.fxlib;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps every Renderable made since the last release. GL objects can only be created on the GL
 * thread, so constructors only register, and refresh creates what is still missing.
 */
public class FrameManager {
    static final ArrayList<Renderable> objects = new ArrayList<>();

    public static synchronized void register(Renderable obj) {
        objects.add(obj);
    }

    /**
     * Call on the GL thread, once per surface and once per frame.
     */
    public static synchronized void refresh() {
        Iterator<Renderable> it = objects.iterator();
        while (it.hasNext()) {
            Renderable obj = it.next();
            if (obj.isFinished()) {
                it.remove();
            } else if (!obj.isInitialized()) {
                obj.onCreate();
            }
        }
    }

    public static synchronized void release() {
        objects.clear();
    }
}
