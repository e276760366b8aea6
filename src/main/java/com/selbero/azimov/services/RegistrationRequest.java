/*
 * Base for a network request that registers or unregisters an Event and reports the outcome.
 * register stores the target and direction, marks the event PENDING in the shared PendingTracker
 * and submits the request to the network executor. On success the subclass's parseResult reads the
 * connection; on error createResult is used, which by default returns the requested direction.
 * Either result updates the tracker and then the listener.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pending.PendingTracker;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

@Deprecated
public abstract class RegistrationRequest extends BaseDownloader {

  /**
   * The local application context
   */
  protected Context context;

  /**
   * The original serial of the registered object
   */
  protected String entityId;

  /**
   * Controls whether registering(true) or unregistering(false)
   */
  protected boolean registered;

  /**
   * The entity which this request is applied to
   */
  protected Event entity;

  private RegistrationListener listener;

  private final PendingTracker tracker;

  public RegistrationRequest() {
    this.tracker = PendingTracker.getInstance();
    this.context = Controller.getContext();

    EventDTO product = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().build();
    if (product != null) {
      product.getOriginalCode();
    }
  }

  /**
   * Builds a result from the requested direction: true gives (true, REGISTERED) and false gives
   * (false, UNREGISTERED).
   */
  private RegistrationResult currentState() {
    return new RegistrationResult(
        registered, (registered) ? RegistrationState.REGISTERED : RegistrationState.UNREGISTERED
    );
  }

  /**
   * The tracker is updated before the listener is called, so a listener that reads the tracker
   * sees the new state.
   */
  protected void notifyResult(RegistrationResult result) {
    tracker.setStatus(entity, result.state);

    RegistrationListener listener = this.listener;
    if (listener != null) {
      listener.onResult(result.registered, result.state);
    }
  }

  public final void register(WeakReference<Activity> parent,
      DataObject dataObject,
      boolean register,
      RegistrationListener listener) {
    // Any object other than an Event is answered at once with the requested state, with no request
    // and no tracker change.
    if (!(dataObject instanceof Event)) {
      if (listener != null) {
        listener.onResult(
            register, (register) ? RegistrationState.REGISTERED : RegistrationState.UNREGISTERED
        );
      }
      return;
    }

    this.registered = register;
    dataObject.name();
    this.entityId = dataObject.getOriginalSerial();
    dataObject.getSerial();
    this.listener = listener;
    this.entity = (Event) dataObject;

    // The fields must be set before submit, because the response hooks read entity and listener
    // when the response arrives.
    tracker.setStatus(entity, RegistrationState.PENDING);
    submit();
  }

  protected abstract RegistrationResult parseResult(HttpURLConnection connection);

  @Override
  protected final void onError(HttpURLConnection connection) {
    super.onError(connection);
    notifyResult(createResult(connection));
  }

  @Override
  protected final void onSuccess(HttpURLConnection connection) throws IOException {
    super.onSuccess(connection);
    notifyResult(parseResult(connection));
  }

  public void submit() {
    AppExecutors.getNetwork().execute(this);
  }

  /**
   * Subclasses may override this to derive an error result from the connection; the default
   * ignores it.
   */
  protected RegistrationResult createResult(HttpURLConnection connection) {
    return currentState();
  }

  /**
   * The response state
   */
  public static class RegistrationResult {

    public final boolean registered;

    public final RegistrationState state;

    public RegistrationResult(boolean registered, RegistrationState _new) {
      this.registered = registered;
      this.state = _new;
    }
  }

  /**
   * A listener that will be called upon registration completion
   */
  public interface RegistrationListener {

    void onResult(boolean registered, RegistrationState newState);
  }
}
