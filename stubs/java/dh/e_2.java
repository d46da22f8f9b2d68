// Stand-in for DanmakuFlameMaster's danmaku collection (a danmaku renderer, not served by any registry).
package dh;

import dg.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Danmakus in the order they were added.
 */
public class e_2 {

    private final List<d_2> items = new ArrayList<>();

    public void addItem(d_2 danmaku) {
        items.add(danmaku);
    }

    public List<d_2> getCollection() {
        return items;
    }
}
