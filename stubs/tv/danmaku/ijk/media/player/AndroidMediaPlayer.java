/* Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which is not served here: its
 * IMediaPlayer over the platform android.media.MediaPlayer, which the app's video view plays with
 * instead of the native FFmpeg player. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer implements IMediaPlayer {

    /**
     * No method here gives this player a data source, unlike ijkplayer's AndroidMediaPlayer, whose
     * setDataSource does.
     */
    private final MediaPlayer internalMediaPlayer = new MediaPlayer();

    public MediaPlayer getInternalMediaPlayer() {
        return internalMediaPlayer;
    }

    @Override
    public void start() {
        internalMediaPlayer.start();
    }

    @Override
    public void pause() {
        internalMediaPlayer.pause();
    }

    @Override
    public void seekTo(long msec) {
        internalMediaPlayer.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return internalMediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return internalMediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return internalMediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        internalMediaPlayer.release();
    }
}
