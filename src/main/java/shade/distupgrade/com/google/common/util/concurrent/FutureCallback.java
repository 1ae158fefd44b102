package shade.distupgrade.com.google.common.util.concurrent;

import javax.annotation.Nullable;

import shade.distupgrade.com.google.common.annotations.GwtCompatible;

/**
 * A callback for accepting the results of a {@code Future} computation asynchronously.
 *
 * @param <V> The result type returned by the {@code Future}'s computation.
 */
@GwtCompatible
public interface FutureCallback<V> {

    /**
     * Invoked with the result of the {@code Future} computation when it is successful.
     */
    void onSuccess(@Nullable V result);

    /**
     * Invoked when a {@code Future} computation fails or is canceled.
     */
    void onFailure(Throwable t);
}
