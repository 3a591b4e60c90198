/* Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which is not served here: the
 * player interface and its listeners, as far as the app's video view uses them. */
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's interface, no setDataSource or prepareAsync is declared here.
 */
public interface IMediaPlayer {

    void start();

    void pause();

    void seekTo(long msec);

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void release();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
