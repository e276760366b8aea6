/*
 * Displays a playback control bar: a themed, padded RelativeLayout inflated from a layout
 * resource, with artwork, a play/pause button, title and subtitle, elapsed and total times, a seek
 * bar, and buffering and prepared indicators. Playback itself sits behind the MediaPlayerControl
 * interface, which callers attach after construction, and every use of it checks for null. A
 * PlaybackHandler on the constructing thread's Looper polls updateProgress once per playback
 * second while the player reports playing. A user drag on the seek bar suspends that loop and
 * seeks by per-mille of the duration. refresh() restarts the loop only after
 * setAudioPrepared(true).
 */
package app.ui.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.Layouts;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends RelativeLayout {

    /**
     * The media player
     */
    private MediaPlayerControl mediaPlayerControl;

    /**
     * Whether the user is currently dragging the seek bar
     */
    private boolean userSeeking = false;

    /**
     * Whether audio is prepared (ie can be played)
     */
    private boolean audioPrepared = false;

    // views
    private ImageView artworkView;
    /**
     * The views below are looked up once in initView() and are assumed present in the inflated
     * layout; setters dereference them without checks.
     */
    private ImageView playButton;
    private View audioPreparedView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private View bufferingView;

    // handler
    private PlaybackHandler handler;

    // timestamp format variables
    private StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder, which formatTime clears before each use so that only the newly
     * formatted text is returned.
     */
    private Formatter formatter;

    public MediaControllerView(Context context) {
        super(context);
        initView();
    }

    /**
     * Initialize this view
     */
    private void initView() {
        // Fills the background with a drawable built from the themed controller colour before the
        // layout is inflated.
        ThemeUtils.DrawableBuilder db = ThemeUtils.DrawableBuilder.from(getContext());
        db.setColor(StringIds.controllerBackground);
        ViewUtils.setBackground(this, db.build());

        LayoutInflater li = LayoutInflater.from(getContext());
        int defMargin = UiUtils.dpToPx(8);
        this.setPadding(defMargin, defMargin, defMargin, defMargin);
        // Because the inflater attaches to this view, the returned view is this layout itself, and
        // the lookups below search its children.
        View v = li.inflate(Layouts.mediaController, this, true);

        artworkView = (ImageView) v.findViewById(ResourceIds2.artwork);
        playButton = (ImageView) v.findViewById(ResourceIds2.playButton);
        titleView = (TextView) v.findViewById(ResourceIds2.title);
        subtitleView = (TextView) v.findViewById(ResourceIds2.subtitle);
        audioPreparedView = v.findViewById(ResourceIds2.audioPrepared);
        currentTimeView = (TextView) v.findViewById(ResourceIds2.currentTime);
        totalTimeView = (TextView) v.findViewById(ResourceIds2.totalTime);
        seekBar = (SeekBar) v.findViewById(ResourceIds2.seekBar);
        bufferingView = v.findViewById(ResourceIds2.buffering);

        // The artwork delegates to togglePlayPause, while the play button below sets the inverse
        // of isPaused(). Both ignore taps until a control has been attached.
        artworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.togglePlayPause();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.setPaused(!mediaPlayerControl.isPaused());
                }
            }
        });


        // The seek bar uses a per-mille scale, 0 to 1000, independent of track length. For
        // example, a position of 30000 ms in a 120000 ms track maps to 250.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // The handler holds the view only weakly, so pending update messages do not keep it
        // reachable, and handleMessage does nothing once it has been collected.
        handler = new PlaybackHandler(new WeakReference<MediaControllerView>(this));
    }

    /**
     * Replaces every existing child of vg with a new controller sized to fill the parent's width
     * and wrap its content height.
     */
    public static MediaControllerView addToGroup(ViewGroup vg, String title,
                                                 String subtitle, Context c) {
        MediaControllerView mcv = new MediaControllerView(c);
        vg.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mcv.setTitle(title);
        mcv.setSubtitle(subtitle);
        mcv.setLayoutParams(lp);
        vg.addView(mcv);
        return mcv;
    }

    /**
     * Format a given time
     *
     * @param timeMs time in milliseconds
     */
    private String formatTime(final long timeMs) {
        // Integer division drops milliseconds. For example, 3725000 ms gives 3725 s, which is 1 h,
        // 2 min, 5 s, shown as "1:02:05". 65000 ms gives "01:05", because the hour field is
        // omitted when it is zero.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // Formatter appends to its builder, so the builder must be emptied first, or earlier
        // timestamps would be included in the result.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Refresh mediacontrol views
     */
    public void refresh() {
        // scheduleUpdates posts an immediate update. handleMessage then keeps rescheduling only
        // while the player reports playing, so a paused player gets one refresh.
        updatePlayButton();
        if (this.audioPrepared) {
            this.handler.scheduleUpdates();
        }
    }

    /**
     * Whether the player is currently playing
     */
    public boolean isPlayerPlaying() {
        return mediaPlayerControl != null && mediaPlayerControl.isPlaying();
    }

    /**
     * Update progress
     */
    public long updateProgress() {
        // Returns 0 without touching the views while the user drags, so polling cannot move the
        // thumb under their finger. The handler then waits a full 1000 ms.
        if (mediaPlayerControl == null || userSeeking) {
            return 0;
        }

        // update timestamps and progress bar
        long position = mediaPlayerControl.getCurrentPosition();
        long duration = mediaPlayerControl.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }

            int percent = mediaPlayerControl.getBufferPercentage();
            // The buffer percentage, 0 to 100, is scaled to the 0 to 1000 bar range. For example,
            // 45% becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }

        // update timestamps
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    /**
     * Update the pause button
     */
    public void updatePlayButton() {
        // Shows the play icon only when a control exists and is paused. With no control, the pause
        // icon is shown.
        playButton.setImageResource(mediaPlayerControl != null && mediaPlayerControl.isPaused() ?
                ResourceIds.playIcon :
                ResourceIds.pauseIcon);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * Extract the current progress as new time stamp
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = 0;
            long newposition = 0;
            // A duration of -1 skips the seek, and newposition stays 0, so the time label shows
            // "00:00". For example, progress 250 of a 120000 ms track seeks to 30000 ms.
            if (mediaPlayerControl != null && (duration = mediaPlayerControl.getDuration()) != -1) {
                newposition = (duration * progress) / 1000L;
                mediaPlayerControl.seekTo((int) newposition);
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(newposition));
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            // Cancelling pending updates and setting this flag together stop polling from fighting
            // the drag.
            userSeeking = true;
            handler.cancelUpdates();
        }

        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            // Refreshes the labels at once with the final position, then restarts the polling
            // loop.
            updateProgress();
            handler.scheduleUpdates();
        }
    };

    /**
     * Set whether audio is prepared and show or hide the related view
     *
     * @param isPrepared
     */
    public void setAudioPrepared(boolean isPrepared) {
        // Only the flag is stored here; callers must call refresh() to start polling.
        this.audioPrepared = isPrepared;
        audioPreparedView.setVisibility(isPrepared ? View.VISIBLE : View.GONE);
    }

    /**
     * Set buffering state
     *
     * @param isBuffering
     */
    public void setBuffering(boolean isBuffering) {
        bufferingView.setVisibility(isBuffering ? VISIBLE : GONE);
    }

    /**
     * Set the media player
     *
     * @param control
     */
    public void setMediaPlayerControl(MediaPlayerControl control) {
        // May be null. Every caller inside this view checks for null before using the control.
        this.mediaPlayerControl = control;
    }

    /**
     * Set subtitle
     *
     * @param subtitle
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Hides the subtitle row for a null or empty string, so no blank line takes up space.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * Set title
     *
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    //--- observers ---//
    public interface MediaPlayerControl {
        /**
         * Implemented by the owner of the player. The view only reads state and issues commands
         * through these methods.
         */
        void setPaused(boolean isPaused);

        boolean isPlaying();

        boolean isPaused();

        void togglePlayPause();

        /**
         * Seek X milliseconds
         *
         * @param milliseconds
         */
        void seekTo(long milliseconds);

        /**
         * Return the current player position (mS)
         */
        long getCurrentPosition();

        /**
         * Duration in (mS)
         */
        long getDuration();

        /**
         * Buffered %
         */
        int getBufferPercentage();
    }

    /**
     * Handler
     */
    private static class PlaybackHandler extends Handler {

        /**
         * Weak, so this static handler does not keep the view reachable.
         */
        private final WeakReference<MediaControllerView> ownerRef;

        public PlaybackHandler(WeakReference<MediaControllerView> ownerRef) {
            // Binds to the Looper of the thread that constructs the view, so construction must
            // happen on a thread that has one, normally the UI thread.
            super(Looper.myLooper());
            this.ownerRef = ownerRef;
        }

        /**
         * Cancel progress updates
         */
        public void cancelUpdates() {
            // Removes every queued message with code 1, the only message code this handler uses.
            removeMessages(1);
        }

        /**
         * Restart updates every second
         */
        public void scheduleUpdates() {
            // Posts a message to trigger progress update
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MediaControllerView mcv = ownerRef.get();
                if (mcv != null) {
                    long pos = mcv.updateProgress();

                    if (mcv.isPlayerPlaying()) {
                        // schedule the next update at the next full second of playback
                        msg = obtainMessage(1);
                        // The delay aligns the next tick with the next whole second of playback.
                        // For example, at 12345 ms it waits 655 ms, landing near 13000. An exact
                        // multiple of 1000 waits a full 1000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                }
            }
        }
    }
}
