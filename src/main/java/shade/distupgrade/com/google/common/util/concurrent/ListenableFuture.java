package shade.distupgrade.com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import shade.distupgrade.com.google.common.annotations.GwtCompatible;

/**
 * A {@link Future} that accepts completion listeners. Each listener has an associated executor, and
 * it is invoked using this executor once the future's computation is {@linkplain Future#isDone()
 * complete}. If the computation has already completed when the listener is added, the listener will
 * run immediately. The listeners should be treated like callbacks, so they shouldn't be
 * time consuming.
 *
 * <p>For example:
 * 
 * <pre>    {@code
 *   final ListenableFuture<Foo> future = ...;
 *   future.addListener(new Runnable() {
 *     public void run() {
 *       System.out.println("Success!");
 *     }
 *   }, executor);}</pre>
 */
@GwtCompatible
public interface ListenableFuture<V> extends Future<V> {
    /**
     * Registers a listener to be {@linkplain Executor#execute(Runnable) run} on the given executor.
     * The listener will run when the {@code Future}'s computation is
     * {@linkplain Future#isDone() complete} or, if the computation is already complete, immediately.
     * 
     * <p>There is no guaranteed ordering of execution of listeners.
     *
     * @param listener the listener to run when the computation is complete.
     * @param executor the executor to run the listener in.
     */
    void addListener(Runnable listener, Executor executor);
}
