/*
 * Answers per-field lookups for the sound effects offered before downloaded ones. getFxIdAt turns
 * a list position into an id, and getIntInfo or getStringInfo pass that id with a field number to
 * getInfo, which picks the value from a switch on id and then on field. Nothing is cached, and the
 * folder field is rebuilt from StoragePaths on each call. Any id or field that is not matched
 * keeps the starting value "0", which the two public readers turn into 0 or "0".
 */
package media.video.music.slideshow.effect.fx;

import java.io.File;

import media.video.music.slideshow.effect.R;

/**
 * The sound effects (3D fx) the effect screen lists before the downloaded ones: id 0 is "none",
 * positions 1 and 2 are the built-in effects. Their files live where a downloaded fx material of
 * the same id is unpacked ({@link StoragePaths#getMaterialDir()} + id + "material/"), and they are
 * offered as available only once their sound.json is there.
 * <p>
 * Fields, as FxManager's display tables number them: 0 order, 1 icon drawable, 2 name string,
 * 3 click event, 4 output event, 5 data code (1: its files must be fetched first), 6 folder.
 * Unknown ids or fields give 0 ("0" as a string); the downloaded materials have no entry, so their
 * icon is 0.
 */
public class FxStore {

    /**
     * The array index is the list position, and its length of 3 bounds getFxIdAt.
     */
    private static final int[] BUILT_IN_IDS = {0, 70001, 70002};

    /** The id at a list position: 0 is "none", 1 and 2 the built-in effects; others give 0. */
    public static int getFxIdAt(int index) {
        // Positions out of range, negative ones included, map to 0, the same id as "none"; for
        // example, position 5 gives 0.
        return index >= 0 && index < BUILT_IN_IDS.length ? BUILT_IN_IDS[index] : 0;
    }

    /**
     * Only the numeric fields 0, 1, 2 and 5 can be read here; fields 3, 4 and 6 are not numbers
     * (field 6 of id 0 is empty), so Integer.valueOf throws NumberFormatException on them.
     */
    public static Integer getIntInfo(int fxId, int which) {
        return Integer.valueOf(getInfo(fxId, which).toString());
    }

    public static String getStringInfo(int fxId, int which) {
        return getInfo(fxId, which).toString();
    }

    /**
     * Values are boxed as Integer or String so that both readers can go through toString; resource
     * ids become decimal text and are parsed back.
     */
    private static Object getInfo(int fxId, int which) {
        Object value = "0";
        switch (fxId) {
            case 0:
                switch (which) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = R.drawable.fx_none;
                        break;
                    case 2:
                        value = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_NONE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_NONE";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        value = "";
                        break;
                    default:
                        break;
                }
                break;
            case 70001:
            case 70002:
                // n is the effect's list position and order: 70001 gives 1 and 70002 gives 2.
                int n = fxId == 70001 ? 1 : 2;
                switch (which) {
                    case 0:
                        value = n;
                        break;
                    case 1:
                        value = R.drawable.icon_fx_sound_default;
                        break;
                    case 2:
                        value = n == 1 ? R.string.fx_sound_builtin_1 : R.string.fx_sound_builtin_2;
                        break;
                    case 3:
                        // Event names carry the id; for example, 70001 gives
                        // CLICK_3DFXSOUND_70001.
                        value = "CLICK_3DFXSOUND_" + fxId;
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_" + fxId;
                        break;
                    case 5:
                        value = 1;
                        break;
                    case 6:
                        // With a material folder M/, id 70002 gives M/70002material/.
                        value = StoragePaths.getMaterialDir() + fxId + "material" + File.separator;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }
}
