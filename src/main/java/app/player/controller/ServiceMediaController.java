/*
 * Connects an activity's on-screen playback controls to a running playback service. onResume
 * subscribes to the PlayerService component and binds to the service class it reports. When the
 * connection arrives, the binder becomes playbackService, this controller becomes its playback
 * listener, and a MediaControllerView is created in the media controls frame or refreshed if one
 * already exists. From then on, control calls from the view go to the binder, and state callbacks
 * from the binder update the view. onServiceStopped and onPlaybackError remove the controls,
 * onRestart unsubscribes and unbinds, and onDestroy drops every reference.
 */
package app.player.controller;

import com.selbero.azimov.agenda.MessageBuilder;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.ui.playback.MediaControllerView;

import com.pritelor.player.service.PlaybackListener;
import com.pritelor.player.service.PlaybackServiceBinder;
import com.pritelor.player.service.PlayerService;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.LogUtil;

import java.lang.ref.WeakReference;

/**
 * Binds to whichever playback service the PlayerService component reports and shows MediaControllerView
 * inside the activity. The view is held only through a WeakReference.
 */
public class ServiceMediaController implements MediaController2, PlayerService.Listener, PlaybackListener, MediaControllerView.MediaPlayerControl {
    private ViewGroup container;

    /**
     * Set in onServiceConnected and cleared by unbind. Each control and query method checks it for
     * null and returns a default instead.
     */
    private PlaybackServiceBinder playbackService;

    private WeakReference<MediaControllerView> controlsRef;

    /**
     * Holds the result of the last bindService call; unbind calls unbindService only when this is
     * true.
     */
    private boolean bound = false;

    private PlayerService serviceLocator;

    private Activity activity;

    /**
     * The controls reference starts empty, so the first connection creates the view.
     */
    public ServiceMediaController(final Activity activity, final ViewGroup container, final ProductManager productManager) {
        this.activity = activity;
        this.container = container;
        serviceLocator = productManager.getComponent(PlayerService.class);
        this.controlsRef = new WeakReference<MediaControllerView>(null);
    }

    @Override
    public void onPlaybackError(final Exception error) {
        // The controls are removed first, even when the activity is gone and no message can be
        // shown.
        detachControls();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final MessageBuilder builder = MessageBuilder.from(activity);
        if (null != builder) {
            builder.setMessage(SemanticStrings.mediaPlayerError());
            builder.show();
        }

    }

    @Override
    public void onServiceStopped(final Class<? extends Service> serviceClass) {
        detachControls();
    }

    /**
     * Detaches the view from this controller before clearing the reference, so the view stops
     * calling back, then empties the container. A second call finds no view and an empty
     * container.
     */
    private void detachControls() {
        MediaControllerView controls = controlsRef.get();
        if (controls != null) {
            controls.setMediaPlayerControl(null);
            controlsRef.clear();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Clears the binder's listener before unbinding, so the service stops calling this controller.
     * The bound flag is reset only when unbindService returns normally.
     */
    private void unbind() {
        if (playbackService != null) {
            playbackService.setPlaybackListener(null);
            playbackService = null;
        }
        try {
            if (activity != null && bound) {
                activity.unbindService(connection);
                bound = false;
            }
        } catch (IllegalArgumentException e) {
            //thrown when the service connection is not registered
            LogUtil.logDebugWithError("GenericAzimovMediaController", "unbindService", e);
        }
    }

    /**
     * Order matters here. unbind needs activity, so it runs before activity is nulled. container
     * is nulled after its views are removed, so later detachControls calls skip it.
     */
    @Override
    public void onDestroy() {
        final MediaControllerView controls = controlsRef.get();
        if (controls != null) {
            controls.setMediaPlayerControl(null);
            controlsRef.clear();
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        unbind();
        activity = null;
        serviceLocator.removeListener(this);
        serviceLocator = null;
        playbackService = null;
    }

    @Override
    public void onResume() {
        // Subscribes to service start and stop notifications, so a service started while the
        // shell shows gets its controls. onRestart removes this subscription.
        serviceLocator.addListener(this);
        Class serviceClass = serviceLocator.getServiceClass();
        if (serviceClass != null) {
            final Intent playIntent = new Intent(activity, serviceClass);
            // Flag 0 does not create the service, so the connection arrives only if the service is
            // already running.
            bound = activity.bindService(playIntent, connection, 0);
        } else {
            //there's no player present, detach
            detachControls();
        }
    }

    @Override
    public void onPause() {
        // This only refreshes the view; the binding and subscription stay active until onRestart
        // or onDestroy.
        MediaControllerView controls = controlsRef.get();
        if (controls != null) {
            controls.refresh();
        }
    }

    @Override
    public int getBufferPercentage() {
        if (playbackService == null) {
            return 0;
        }
        return playbackService.getBufferPercentage();
    }

    @Override
    public long getCurrentPosition() {
        if (playbackService == null) {
            return 0;
        }
        return playbackService.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (playbackService == null) {
            return -1;
        }
        return playbackService.getDuration();
    }

    @Override
    public boolean isPaused() {
        return playbackService != null && playbackService.getPlayWhenReady();
    }

    @Override
    public boolean isPlaying() {
        // True only when the binder's state is 4 and playWhenReady is set; for example, state 3
        // with playWhenReady true gives false.
        return playbackService != null && playbackService.getState() == 4 && playbackService.getPlayWhenReady();
    }

    @Override
    public void onRestart() {
        serviceLocator.removeListener(this);
        //unbinding also clears the service's listener reference to this controller
        unbind();
        if (playbackService != null) {
            playbackService.setPlaybackListener(null);
        }

    }

    @Override
    public void seekTo(long time) {
        if (playbackService == null) {
            return;
        }
        playbackService.seekTo(time);
    }

    @Override
    public void setPaused(boolean paused) {
        if (playbackService == null) {
            return;
        }
        playbackService.setPlayWhenReady(paused);
    }

    @Override
    public void togglePlayPause() {
        if (playbackService == null) {
            return;
        }
        playbackService.togglePlayPause();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState, boolean playWhenReady) {
        MediaControllerView mediaControllerView = controlsRef.get();
        if (mediaControllerView == null) {
            return;
        }
        // States 2 and 3 show buffering, and state 4 clears it. Here the prepared flag is only
        // ever set to true; onServiceConnected may set it either way.
        mediaControllerView.setBuffering(playbackState == 3 || playbackState == 2);
        if (playbackState == 4) {
            mediaControllerView.setAudioPrepared(true);
        }

        mediaControllerView.refresh();
    }

    @Override
    public void onServiceStarted(Class<? extends Service> serviceClass) {
        // Drops any earlier binding first, so bound and the connection belong only to the newly
        // started service class.
        unbind();
        final Intent playIntent = new Intent(activity, serviceClass);
        bound = activity.bindService(playIntent, connection, 0);
    }

    /**
     * The same connection object is used for every bind and unbind, so unbindService can match it.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logInfo("GenericAzimovMediaController", "onServiceConnected " + name.flattenToString());
            MediaControllerView controls = controlsRef.get();
            // Set when the activity is finishing or the frame for the controls is missing; the
            // connection is then undone below.
            boolean undrawable = false;

            //we've been dismissed
            if (activity == null || activity.isFinishing()) {
                undrawable = true;
            } else {

                //bind the new service
                playbackService = (PlaybackServiceBinder) service;

                playbackService.setPlaybackListener(ServiceMediaController.this);

                if (controls == null) {
                    // The view is created lazily on the first connection. A null result and a view
                    // that is not a FrameLayout both count as no container.
                    final View view = activity.findViewById(ResourceIds2.media_controls_container);

                    //there's no container to put the controls in
                    if (!(view instanceof FrameLayout)) {
                        undrawable = true;
                    } else {
                        final FrameLayout group = (FrameLayout) view;
                        controls = MediaControllerView.addToGroup(group, playbackService.getTitle(), playbackService.getSubtitle(), activity);
                        controls.setMediaPlayerControl(ServiceMediaController.this);
                        // Only a weak reference is kept, so every later use rechecks get() for
                        // null.
                        controlsRef = new WeakReference<>(controls);
                    }
                } else {
                    //this might have changed since the last resume
                    controls.setTitle(playbackService.getTitle());
                    controls.setSubtitle(playbackService.getSubtitle());
                    controls.setMediaPlayerControl(ServiceMediaController.this);
                }

            }

            if (undrawable) {
                detachControls();
                unbind();
            } else {
                // State changes made before the listener was set were not delivered, so the view
                // is synced here from the binder's current state.
                final int playbackState = playbackService.getState();
                controls.setBuffering(playbackState == 3 || playbackState == 2);
                controls.setAudioPrepared(playbackService.isPrepared());
                controls.refresh();
            }
        }

        // Does nothing; playbackService keeps the old binder until unbind or onDestroy clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
