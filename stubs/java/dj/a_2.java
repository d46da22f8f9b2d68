// Stand-in for DanmakuFlameMaster's parser base (a danmaku renderer, not served by any registry).
package dj;

import android.content.res.Resources;

import dh.c_2;
import dh.e_2;

import java.io.InputStream;

/**
 * Turns a loaded data source into danmakus, once, for the context of the view that shows them.
 */
public abstract class a_2 {

    /** What the danmakus are drawn on. */
    public static class Displayer {
        /** The screen's density. */
        public float g() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    }

    private final Displayer displayer = new Displayer();
    private e_2 danmakus;
    /** The data source, once loaded. */
    protected InputStream dataSource;
    /** The context of the view, while parsing. */
    protected c_2 context;

    protected abstract e_2 parse();

    public void load(InputStream source) {
        dataSource = source;
    }

    public Displayer getDisplayer() {
        return displayer;
    }

    /** The danmakus, parsed on the first call with the view's context. */
    public e_2 getDanmakus(c_2 context) {
        if (danmakus == null) {
            this.context = context;
            danmakus = parse();
        }
        return danmakus;
    }
}
