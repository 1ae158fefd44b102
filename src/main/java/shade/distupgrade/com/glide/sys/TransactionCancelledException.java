/*
 * Unchecked exception for a cancelled transaction whose message always starts with "Transaction
 * cancelled". Its constructors are package-private, so only classes in the same package can create
 * it.
 */
package shade.distupgrade.com.glide.sys;

import shade.distupgrade.com.glide.util.IConstants;

/**
 * Thrown when a transaction is cancelled.
 */
public class TransactionCancelledException extends RuntimeException implements IConstants {
	
	private static final long	serialVersionUID	= 1L;

	TransactionCancelledException(String reason) {
		super("Transaction cancelled: " + reason);
	}
		
	TransactionCancelledException(Throwable e) {
		super("Transaction cancelled due to exception " + e.toString(), e);
	}
	
	TransactionCancelledException(String reason, Throwable e) {
		// A null reason leaves the bare prefix while keeping the cause.
		super("Transaction cancelled" + (reason != null ? ": " + reason : ""), e);
	}

}
