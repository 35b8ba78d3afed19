/*
 * Static methods, one per listener type nested in IVideoPlayer, each taking a player and a
 * listener of that type. As written, every method returns immediately without calling the player
 * or the listener, so using them registers nothing on the player.
 */
package video.player.listeners;

import com.vallania.sdk.base.common.video.player.IVideoPlayer;

public abstract class PlayerListeners {
    public static void setBufferingListener(IVideoPlayer player, IVideoPlayer.OnBufferingListener listener) {
    }

    public static void setErrorListener(IVideoPlayer player, IVideoPlayer.OnErrorListener listener) {
    }

    public static void setFirstFrameListener(IVideoPlayer player, IVideoPlayer.OnFirstFrameListener listener) {
    }

    public static void setPlayerStateChangeListener(IVideoPlayer player, IVideoPlayer.OnPlayerStateChangeListener listener) {
    }

    public static void setProgressListener(IVideoPlayer player, IVideoPlayer.OnProgressListener listener) {
    }

    public static void setVideoSizeChangedListener(IVideoPlayer player, IVideoPlayer.OnVideoSizeChangedListener listener) {
    }
}
