/*
 * Collects strings up to a character limit, cutting off what does not fit and counting the cut
 * characters as truncated. append enforces the limit, concatIgnoreLimit bypasses it, and
 * trimStringBuilder reduces both counters by the trimmed amount.
 */
package shade.distupgrade.com.glide.util;

public class BoundedStringBuilder {
	
	private StringBuilder fBuilder;
	private int fAppendCount;
	private int fOverCount;
	private final int fCharacterLimit;
	
	public BoundedStringBuilder(int bounds) {
		// Negative bounds become 0, so the limit is 0 and every nonempty append is fully counted
		// as over.
		bounds = bounds > 0 ? bounds : 0;
		// half of the given bounds is used as the character limit
		fCharacterLimit = bounds / 2;
		fBuilder = new StringBuilder();
	}
	
	public boolean append(String input) {
		boolean added = true;
		if (StringUtil.nil(input))
			return added;
		
		int sbSize = fBuilder.length();
		int inputSize = input.length();
		
		// Only true after concatIgnoreLimit; at exactly the limit the next branch appends nothing
		// and counts all input as over.
		if (sbSize > fCharacterLimit) {
			fOverCount = fOverCount + inputSize;
			added = false;
		} else if (sbSize + inputSize > fCharacterLimit ){
			// Example: with a limit of 5 and 3 chars held, appending "defgh" keeps "de" and counts
			// 3 as over.
			int limit = fCharacterLimit - sbSize;
			fOverCount = fOverCount + (inputSize - limit);
			fAppendCount = fAppendCount + limit;
			fBuilder.append(input.substring(0, limit));
			added = false;
		} else {
			fAppendCount = fAppendCount + inputSize;
			fBuilder.append(input);
		}
		return added;
	}

	public String concatIgnoreLimit(String input) {
		if (StringUtil.nil(input))
			return fBuilder.toString();
		fAppendCount = fAppendCount + input.length();
		fBuilder.append(input);
		return fBuilder.toString();
	}
	
	@Override
	public String toString() {
		return fBuilder.toString();
	}
	
	/**
	 * Trims leading and trailing whitespace from string builder
	 * And updates the values of the character counts too
	 * @return The trimmed contents
	 */
	public String trimStringBuilder(){
		int beforeLength = fBuilder.length();
		StringBuilder sb = new StringBuilder().append(fBuilder.toString().trim());
		fBuilder = sb;
		int deltaLength = beforeLength - fBuilder.length();
		// Each counter is floored at 0.
		fAppendCount = fAppendCount - deltaLength > 0 ? fAppendCount - deltaLength : 0;
		fOverCount = fOverCount - deltaLength > 0 ? fOverCount - deltaLength : 0;
		
		return fBuilder.toString();
	}
	
	public int getCharacterCount() {
		return fAppendCount;
	}
	
	public StringBuilder getBuilder() {
		return fBuilder;
	}
	
	public boolean isTruncated() {
		return fOverCount > 0;
	}
	
	public int getTruncatedCount() {
		return fOverCount;
	}
	
	public boolean isEmpty() {
		return (fBuilder == null || fBuilder.length() == 0);
	}

	public int getMaxSize() {
		// Odd bounds lose one: 7 gives a limit of 3 and 6 here.
		return fCharacterLimit * 2;
	}

}
