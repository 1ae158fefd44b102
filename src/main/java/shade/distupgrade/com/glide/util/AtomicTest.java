package shade.distupgrade.com.glide.util;

public class AtomicTest
{
	private boolean fState;

	public AtomicTest()
	{

	}

	public synchronized void set()
	{
		fState = true;
	}

	// Returns the current state and resets it
	public synchronized boolean test()
	{
		boolean result = fState;
		fState = false;
		return result;
	}
}
