package shade.distupgrade.com.google.common.util.concurrent;

import java.util.concurrent.ScheduledFuture;

import shade.distupgrade.com.google.common.annotations.Beta;
import shade.distupgrade.com.google.common.annotations.GwtIncompatible;

/**
 * A combination of a {@link ScheduledFuture} and {@link ListenableFuture}.
 */
@Beta
@GwtIncompatible
public interface ListenableScheduledFuture<V> extends ScheduledFuture<V>, ListenableFuture<V> {}
