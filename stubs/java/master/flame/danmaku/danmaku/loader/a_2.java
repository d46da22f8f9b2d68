// Stand-in for DanmakuFlameMaster's loader (a danmaku renderer, not served by any registry).
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

/**
 * Takes a stream of danmaku data and gives it to a parser as its data source.
 */
public class a_2 {

    private InputStream dataSource;

    public void a(InputStream stream) throws IllegalDataException {
        if (stream == null) {
            throw new IllegalDataException("no stream to load");
        }
        dataSource = stream;
    }

    /** The data source, for a parser's load. */
    public InputStream a() {
        return dataSource;
    }
}
