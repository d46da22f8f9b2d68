// Stand-in for ijkplayer's track description (a native FFmpeg player, not served by any registry).
package tv.danmaku.ijk.media.player.misc;

/**
 * One audio, video or text stream of a source. The stand-in player decodes no streams, so it
 * lists none.
 */
public interface ITrackInfo {
}
