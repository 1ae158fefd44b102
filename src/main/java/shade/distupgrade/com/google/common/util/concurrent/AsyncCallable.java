package shade.distupgrade.com.google.common.util.concurrent;

import shade.distupgrade.com.google.common.annotations.Beta;
import shade.distupgrade.com.google.common.annotations.GwtCompatible;

/**
 * Similar to {@code Callable} or a {@code Function<Void, T>}, but the future
 * computation that it returns may have not yet been computed. In other words,
 * {@code AsyncCallable}'s {@code call} method returns a {@link ListenableFuture}.
 */
@Beta
@GwtCompatible
public interface AsyncCallable<V> {
    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @return computed result {@code ListenableFuture}
     * @throws Exception if unable to compute a result
     */
    ListenableFuture<V> call() throws Exception;
}
