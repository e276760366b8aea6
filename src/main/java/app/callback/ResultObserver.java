package app.callback;

import androidx.annotation.NonNull;

/**
 * Callback for results.
 *
 * @param <M> The result type
 */
public interface ResultObserver<M> extends CallbackBase {

    /**
     * When the subscription is ready
     */
    void onSubscribe();

    /**
     * On new result
     *
     * @param m The result
     */
    void onNext(@NonNull M m);

    /**
     * On error
     *
     * @param throwable The error
     */
    void onError(@NonNull Throwable throwable);

    /**
     * When the subscription is complete
     */
    void onComplete();
}
