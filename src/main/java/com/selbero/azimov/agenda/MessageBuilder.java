/*
 * Builds and shows a short user message: a factory picks an anchor view, chained setters fill in
 * the text, duration, action, tint and click listener, and show() displays the result. Factories
 * that take a context unwrap it down to an Activity and anchor on that activity's content view.
 * When there is no view, the builder keeps a context and show() falls back to a Toast. The many
 * same-meaning factories and setters route to create, forView, from, setMessage, setDuration and
 * setActionText, so the behaviour lives in those few methods. Nothing appears until show() is
 * called.
 */
package com.selbero.azimov.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;

/**
 * A short message to the user: a snackbar on the given view (or on the content of the activity
 * in front), a toast when there is no view to show it on.
 */
public class MessageBuilder {

    /**
     * Null means there is nothing to attach a snackbar to, so show() uses a Toast on context
     * instead.
     */
    private final View anchor;
    private final Context context;
    private CharSequence message;
    /**
     * Defaults to SHORT; on the Toast path every other value, INDEFINITE included, becomes
     * Toast.LENGTH_LONG.
     */
    private MessageDuration.SnackbarDuration duration = MessageDuration.SnackbarDuration.SHORT;
    private CharSequence actionText;
    private View.OnClickListener action;
    private View.OnClickListener onMessageClick;
    /**
     * Null leaves the snackbar's own action colour in place.
     */
    private Integer tint;

    private MessageBuilder(View anchor, Context context) {
        this.anchor = anchor;
        // When there is an anchor, its own context wins; the passed context only serves the Toast
        // path and resource lookups when no view exists.
        this.context = anchor != null ? anchor.getContext() : context;
    }

    // ---- on the activity in front

    public static MessageBuilder create() {
        // Anchors on whatever Controller reports as the current context; if that does not unwrap
        // to an Activity, the builder has no anchor and show() uses a Toast.
        return from(Controller.getCurrentContext());
    }

    public static MessageBuilder builder() {
        return create();
    }

    public static MessageBuilder newBuilder() {
        return create();
    }

    public static MessageBuilder newMessage() {
        return create();
    }

    public static MessageBuilder getInstance() {
        return create();
    }

    // ---- on a view or an activity

    public static MessageBuilder forView(View view) {
        // A null view still gets the current context, so setMessage(int) and the Toast have a
        // Context to work with.
        return new MessageBuilder(view, view != null ? null : Controller.getCurrentContext());
    }

    public static MessageBuilder fromView(View view) {
        return forView(view);
    }

    public static MessageBuilder make(View view) {
        return forView(view);
    }

    /** On the view, or on the activity when there is no view. */
    public static MessageBuilder make(View view, CharSequence text, Activity activity) {
        // Example: make(null, text, activity) anchors on the activity's android.R.id.content,
        // while a non-null view wins and the activity is ignored.
        return (view != null ? forView(view) : from(activity)).setMessage(text);
    }

    public static MessageBuilder snackbar(View view) {
        return forView(view);
    }

    public static MessageBuilder fromActivity(Activity activity) {
        return from(activity);
    }

    /** On the content of the context's activity, if it is one. */
    public static MessageBuilder from(Context context) {
        Context c = context;
        // Peels ContextWrapper layers, such as a theme wrapper around an activity, until it
        // reaches an Activity or a context that is not a wrapper; an application context ends the
        // walk with no Activity.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        View content = c instanceof Activity ? ((Activity) c).findViewById(android.R.id.content) : null;
        // The caller's context is kept rather than the unwrapped one, and a null context falls
        // back to the app context; with a content view, the constructor uses the view's context
        // anyway.
        return new MessageBuilder(content, context != null ? context : Controller.getAppContext());
    }

    // ---- the message

    public MessageBuilder setMessage(CharSequence text) {
        message = text;
        return this;
    }

    public MessageBuilder setMessage(int resId) {
        // The resource is resolved now through context, so the text is fixed when it is set, not
        // at show().
        return setMessage(context.getText(resId));
    }

    public MessageBuilder message(CharSequence text) {
        return setMessage(text);
    }

    public MessageBuilder message(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder setMessageRes(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder messageRes(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder withMessage(CharSequence text) {
        return setMessage(text);
    }

    public MessageBuilder withMessageRes(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder setText(CharSequence text) {
        return setMessage(text);
    }

    public MessageBuilder setText(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder text(CharSequence text) {
        return setMessage(text);
    }

    public MessageBuilder text(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder setTextRes(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder textRes(int resId) {
        return setMessage(resId);
    }

    public MessageBuilder setDuration(MessageDuration.SnackbarDuration duration) {
        this.duration = duration;
        return this;
    }

    public MessageBuilder duration(MessageDuration.SnackbarDuration duration) {
        return setDuration(duration);
    }

    public MessageBuilder withDuration(MessageDuration.SnackbarDuration duration) {
        return setDuration(duration);
    }

    public MessageBuilder setActionText(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        action = listener;
        return this;
    }

    public MessageBuilder setActionRes(int resId, View.OnClickListener listener) {
        return setActionText(context.getText(resId), listener);
    }

    public MessageBuilder setAction(int resId, View.OnClickListener listener) {
        return setActionRes(resId, listener);
    }

    /** An "OK" action. */
    public MessageBuilder setAction(View.OnClickListener listener) {
        // The action label is the platform's android.R.string.ok.
        return setActionRes(android.R.string.ok, listener);
    }

    public MessageBuilder setOnMessageClick(View.OnClickListener listener) {
        onMessageClick = listener;
        return this;
    }

    /** The colour of the action text. */
    public MessageBuilder setTint(Integer color) {
        tint = color;
        return this;
    }

    public void show() {
        if (message == null) {
            return;
        }
        if (anchor == null) {
            // A Toast cannot carry an action, tint or click listener, so only the text and a short
            // or long length are used here.
            Toast.makeText(context, message, duration == MessageDuration.SnackbarDuration.SHORT
                    ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        // duration.length is the Snackbar length constant held by the enum value.
        Snackbar snackbar = Snackbar.make(anchor, message, duration.length);
        if (actionText != null) {
            // An action text without a listener gets an empty one, so Snackbar still shows the
            // action button; tapping it just dismisses the snackbar.
            snackbar.setAction(actionText, action != null ? action : v -> { });
        }
        if (tint != null) {
            snackbar.setActionTextColor(tint);
        }
        if (onMessageClick != null) {
            // The listener is set on the snackbar's whole view, not on the action.
            snackbar.getView().setOnClickListener(onMessageClick);
        }
        snackbar.show();
    }
}
