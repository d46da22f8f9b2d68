// Stand-in for DanmakuFlameMaster's danmaku (a danmaku renderer, not served by any registry).
package dg;

/**
 * One danmaku: its type (1 scrolls right to left, 4 stays at the bottom, 5 at the top), its time
 * on the view's clock, its text or lines, colours, size and flags.
 */
public class d_2 {

    private final int type;
    private long time;
    /** The text, when it is one line. */
    public CharSequence b;
    /** The lines, when it has several. */
    public String[] c;
    /** The text colour. */
    public int e;
    /** The text's shadow colour. */
    public int h;
    /** The border colour; 0 draws none. */
    public int i;
    /** The text size in pixels. */
    public float j;
    /** The padding. */
    public int k;
    /** The underline colour; 0 draws none. */
    public int l;
    /** The priority; 1 shows it even when the view is full. */
    public int m;
    /** Whether it is live. */
    public boolean w;

    public d_2(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /** Sets its time, in milliseconds on the view's clock. */
    public void d(long time) {
        this.time = time;
    }
}
