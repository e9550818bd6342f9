/*
 * Collects GL-owning objects from any thread, then creates or drops them on the GL thread. All
 * three methods lock the class, so a register from another thread waits while refresh runs.
 */
package hl.productor.fxlib;

import java.util.ArrayList;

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
     * Call on the GL thread, once per surface and once per frame. An object that registers others
     * while it is created (a text's texture) has them created in the same pass.
     */
    public static synchronized void refresh() {
        for (int i = 0; i < objects.size(); i++) {
            Renderable obj = objects.get(i);
            if (obj.isFinished()) {
                // The i-- keeps the loop on the element that slid into this index after the
                // removal, so no object is skipped.
                objects.remove(i--);
            } else if (!obj.isInitialized()) {
                obj.onCreate();
            }
        }
    }

    public static synchronized void release() {
        objects.clear();
    }
}
