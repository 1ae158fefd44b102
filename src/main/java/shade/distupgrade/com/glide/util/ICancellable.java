package shade.distupgrade.com.glide.util;

/**
 * Interface which acts as callback by processes that support cancellation
 * This allows processes to remain agnostic about what is going to cancel them.
 */


public interface ICancellable {

    /**
     * Only the contract is fixed here. Each implementation decides how cancel, reset and the
     * parent, child and cannot-cancel flags interact.
     */
    public boolean isCanceling();

    public boolean isCancelled();

    public void resetCancel();

    public void setCancelChildren(boolean b);

    public void setCancelParent(boolean b);

    public void setCannotCancel(boolean guardCancel);

    /**
     * Indicate that we do not care how the cancellable is cancelled, simply run
     * this pass/fail checkpoint.
     */
    public void cancelIfRequested();

    public void cancelIfRequested(Throwable t);

    public void cancel();

    /**
     * @param reason Reason for cancellation, useful for debugging
     */
    public void cancel(String reason);
}
