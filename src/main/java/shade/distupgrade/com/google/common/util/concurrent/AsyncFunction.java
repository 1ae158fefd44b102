package shade.distupgrade.com.google.common.util.concurrent;

import javax.annotation.Nullable;

import shade.distupgrade.com.google.common.annotations.GwtCompatible;

/**
 * A function from {@code I} to {@code O} that may perform computation asynchronously.
 *
 * <p>Implementations of this interface must be safe for concurrent use by multiple threads.
 */
@GwtCompatible
public interface AsyncFunction<I, O> {
    /**
     * Returns an output {@code Future} to use in place of the given {@code input}. The output
     * {@code Future} need not be {@linkplain java.util.concurrent.Future#isDone done}, making
     * {@code AsyncFunction} suitable for asynchronous derivations.
     *
     * @param input The function's argument
     * @return An output {@code Future} to use in place of the given {@code input}
     * @throws Exception if the function would otherwise return a failed {@code Future}.
     */
    ListenableFuture<O> apply(@Nullable I input) throws Exception;
}
