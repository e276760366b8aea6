package app.player;

/**
 * State values are plain ints. ServiceMediaController treats 2 and 3 as buffering and 4 as ready,
 * and plays only when the play-when-ready flag is also set.
 */
public interface Player {
    /**
     * Implement to receive playback events from the player.
     */
    public interface Listener {
        /**
         * When the state of the player changes.
         *
         * @param playWhenReady Whether playback proceeds once the player is ready.
         * @param playbackState The new state.
         */
        public void onStateChanged(boolean playWhenReady, int playbackState);

        /**
         * When an error occurs in playback
         *
         * @param error The exception which caused the playback to fail.
         */
        public void onError(Exception error);
    }

    /**
     * ExoPlayerAdapter holds a single listener, so a later call replaces the earlier one and null
     * stops all callbacks.
     */
    public void setListener(Listener listener);

    /**
     * Prepare the media for playback.
     */
    public void prepare();

    /**
     * Set whether the player should start when ready. Based on the prepared state and
     * the flag here the player will change play/pause status.
     *
     * @param playWhenReady Whether playback should begin immediately when ready.
     */
    public void setPlayWhenReady(boolean playWhenReady);


    /**
     * This is the requested flag, not proof of playback. ServiceMediaController also requires
     * getState() == 4 before it reports playing.
     */
    public boolean getPlayWhenReady();

    /**
     * Seek to a given time in the current media.
     *
     * @param positionMs The position to seek to.
     */
    public void seekTo(long positionMs);

    /**
     * Get the current playback state.
     *
     * @return The playback state as an int.
     */
    public int getState();

    /**
     * Release and cleanup any resources the player is using.
     */
    public void release();

    /**
     * @return How far into playback we are in milliseconds.
     */
    public long getCurrentPosition();

    /**
     * @return How long the media we're playing is in milliseconds.
     */
    public long getDuration();

    /**
     * @return What percentage of the duration of the media has been buffered, an int 0-100
     */
    public int getBufferedPercentage();

    /**
     * Set the player's volume. Should be a value between 0.0 (mute) to 1.0 (max)
     *
     * @param volume the volume to set
     */
    public void setVolume(float volume);
}
