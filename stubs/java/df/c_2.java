// Stand-in for DanmakuFlameMaster's loader factory (a danmaku renderer, not served by any registry).
package df;

/**
 * Makes the loader of a danmaku format.
 */
public class c_2 {

    /** The tag of Bilibili's XML format. */
    public static final String a = "bili";

    /** A loader for the tag's format, or null for a format there is none for. */
    public static master.flame.danmaku.danmaku.loader.a_2 a(String tag) {
        return a.equals(tag) ? new master.flame.danmaku.danmaku.loader.a_2() : null;
    }
}
