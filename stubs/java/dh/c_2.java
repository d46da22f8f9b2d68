// Stand-in for DanmakuFlameMaster's danmaku context (a danmaku renderer, not served by any registry).
package dh;

import dg.d_2;

/**
 * The settings a view shows danmakus with; here only the factory that makes them.
 */
public class c_2 {

    /** Makes danmakus. */
    public static class Factory {
        /** A danmaku of the type (1, 4, 5, 6 or 7), or null for a type there is none of. */
        public d_2 a(int type) {
            return type == 1 || type >= 4 && type <= 7 ? new d_2(type) : null;
        }
    }

    public final Factory u = new Factory();
}
