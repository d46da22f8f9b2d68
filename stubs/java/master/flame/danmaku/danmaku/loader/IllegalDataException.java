// Stand-in for DanmakuFlameMaster's loader error (a danmaku renderer, not served by any registry).
package master.flame.danmaku.danmaku.loader;

/**
 * Data that a loader cannot take.
 */
public class IllegalDataException extends Exception {

    public IllegalDataException(String message) {
        super(message);
    }
}
