package shade.distupgrade.com.glide.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the text of HTML without its tags: everything from a '<' to the next '>' is left out.
 * Entities are passed on as they are.
 */
public class RemoveHTMLReader extends FilterReader {

	/**
	 * Kept across calls, so a tag split between two reads is still skipped.
	 */
	private boolean fInTag;

	public RemoveHTMLReader(Reader in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c;
		while ((c = in.read()) != -1) {
			// Tags don't nest: in "a<b<c>d" the first '>' ends the tag, giving "ad".
			if (fInTag) {
				fInTag = c != '>';
			} else if (c == '<') {
				fInTag = true;
			} else {
				return c;
			}
		}
		return -1;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		int count = 0;
		while (count < length) {
			int c = read();
			if (c == -1)
				break;
			buffer[offset + count++] = (char) c;
		}
		// Gives -1 only when something was asked for and nothing was read; a zero length gives 0.
		return count == 0 && length > 0 ? -1 : count;
	}
}
