// Stand-in for ijkplayer's player (a native FFmpeg player, not served by any registry).
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes nothing: it opens the data source (a file path, a file: URI or an http(s) URL, the local
 * playback server included) off the main thread, reads the duration it can tell (an HLS playlist:
 * the sum of its #EXTINF; an MP4: its movie header, and the picture size from its track header),
 * reports prepared, then plays by moving its position on the clock, at its speed, until the end.
 * A source that cannot be opened gives an error. Events come on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** Options of the source's opening: "user_agent" is the User-Agent of its HTTP request. */
    public static final int OPT_CATEGORY_FORMAT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private String dataSource;
    private int generation;
    private boolean prepared;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long position;
    private long playingSince = -1;
    private float speed = 1f;
    private boolean renderingStarted;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playingSince = -1;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /** There is no native library to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Empty in this stub, where ijkplayer declares the profiling calls native and hands them to
     * its native library.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Options are only stored here, and only the format category's user_agent is ever read, by
     * prepareAsync; ijkplayer hands every option to its native player.
     */
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        final int opened = ++generation;
        final String source = dataSource;
        final String userAgent = options.get(OPT_CATEGORY_FORMAT + ":user_agent");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] info = new long[3];
                IOException failure = null;
                try {
                    read(source, userAgent, info);
                } catch (IOException | RuntimeException e) {
                    failure = new IOException(e);
                }
                final boolean ok = failure == null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened != generation) {
                            return;
                        }
                        if (!ok) {
                            // The error is reported only once here, with no completion after it
                            // even when the listener returns false; ijkplayer then also calls its
                            // completion listener.
                            if (onErrorListener != null) {
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        prepared = true;
                        duration = info[0];
                        videoWidth = (int) info[1];
                        videoHeight = (int) info[2];
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                        // Buffering is reported once, at 100 percent, and no buffering start or
                        // end info ever follows, unlike ijkplayer, which reports progress as it
                        // loads.
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                        }
                        if (videoWidth > 0 && onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                        }
                    }
                });
            }
        }, "ijk-stand-in-open").start();
    }

    /** Opens the source and fills info with its duration (ms) and picture width and height. */
    private static void read(String source, String userAgent, long[] info) throws IOException {
        if (source == null) {
            throw new IOException("no data source");
        }
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(source.startsWith("file://") ? source.substring(7) : source);
        }
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            data.mark(8);
            byte[] head = new byte[7];
            int n = data.read(head);
            data.reset();
            if (n == 7 && new String(head, StandardCharsets.US_ASCII).equals("#EXTM3U")) {
                String text = new String(data.readAllBytes(), StandardCharsets.UTF_8);
                double seconds = 0;
                for (String line : text.split("\n")) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                    }
                }
                info[0] = Math.round(seconds * 1000);
            } else {
                // Any source that is not an HLS playlist is walked as MP4 boxes, so other formats
                // get no reliable duration or picture size here, where ijkplayer gets both from
                // FFmpeg.
                readBoxes(data, info);
            }
        }
    }

    /**
     * Walks MP4 boxes: into moov and trak, reading mvhd's duration and tkhd's picture size. Bytes
     * that are no boxes end the walk, with what it found until then.
     */
    private static void readBoxes(DataInputStream data, long[] info) throws IOException {
        try {
            while (true) {
                long size = data.readInt() & 0xffffffffL;
                String type = new String(new byte[]{data.readByte(), data.readByte(), data.readByte(), data.readByte()}, StandardCharsets.US_ASCII);
                long body = size == 1 ? data.readLong() - 16 : size - 8;
                if (type.equals("moov") || type.equals("trak")) {
                    continue;
                }
                if (size == 0 || body < 0) {
                    return;
                }
                byte[] box = new byte[(int) Math.min(body, 256)];
                data.readFully(box);
                data.skipNBytes(body - box.length);
                ByteBuffer buffer = ByteBuffer.wrap(box);
                if (type.equals("mvhd")) {
                    boolean wide = box[0] == 1;
                    buffer.position(wide ? 20 : 12);
                    long timescale = buffer.getInt() & 0xffffffffL;
                    long units = wide ? buffer.getLong() : buffer.getInt() & 0xffffffffL;
                    info[0] = timescale == 0 ? 0 : units * 1000 / timescale;
                } else if (type.equals("tkhd") && box.length >= 8 && info[1] == 0) {
                    info[1] = buffer.getInt(box.length - 8) >>> 16;
                    info[2] = buffer.getInt(box.length - 4) >>> 16;
                }
            }
        } catch (EOFException e) {
            // the end of the boxes
        }
    }

    @Override
    public void start() {
        if (!prepared || playingSince >= 0) {
            return;
        }
        if (position >= duration && duration > 0) {
            position = 0;
        }
        playingSince = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!renderingStarted) {
            renderingStarted = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(end);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        generation++;
        dataSource = null;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (duration > 0) {
            handler.postDelayed(end, (long) Math.ceil((duration - position) / speed));
        }
    }

    @Override
    public long getCurrentPosition() {
        if (playingSince < 0) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public void setSpeed(float speed) {
        if (playingSince >= 0) {
            position = getCurrentPosition();
            playingSince = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playingSince >= 0) {
            scheduleEnd();
        }
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /** Nothing is heard: the stand-in has no sound to scale. */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /** Nothing is drawn on it: the stand-in decodes no pictures. */
    @Override
    public void setSurface(Surface surface) {
    }

    /**
     * Always empty here, where ijkplayer lists the streams its demuxer found, so callers see no
     * audio, video or text tracks.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    /** No stream is selected, since none is decoded. */
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    /**
     * Selecting or deselecting a track does nothing here, while ijkplayer switches the decoded
     * stream.
     */
    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
