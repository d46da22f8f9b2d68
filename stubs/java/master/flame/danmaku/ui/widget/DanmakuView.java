// Stand-in for DanmakuFlameMaster's danmaku view widget (a danmaku renderer, not served by any registry).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import de.f_2;

import dg.d_2;

import dh.c_2;

import dj.a_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws nothing: keeps the danmakus it is given (the parser's when prepared, then each one added,
 * from any thread) and runs its clock from its prepare.
 */
public class DanmakuView extends View implements f_2 {

    private final List<d_2> danmakus = new CopyOnWriteArrayList<>();
    private long preparedAt = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    @Override
    public void prepare(a_2 parser, c_2 context) {
        danmakus.addAll(parser.getDanmakus(context).getCollection());
        preparedAt = SystemClock.uptimeMillis();
    }

    @Override
    public long getCurrentTime() {
        return preparedAt < 0 ? 0 : SystemClock.uptimeMillis() - preparedAt;
    }

    @Override
    public void a(d_2 danmaku) {
        danmakus.add(danmaku);
    }

    /** The danmakus it holds, in the order given. */
    public List<d_2> getDanmakus() {
        return danmakus;
    }
}
