package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shade.distupgrade.org.apache.commons.io.FileUtils;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * The files and directories in dir, sorted by name.
	 *
	 * @throws FileNotFoundException if dir is not a readable directory
	 */
	public static List<File> getFilesSortedByFilenameAsc(File dir) throws FileNotFoundException {
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a directory or can't be read.
		if (files == null)
			throw new FileNotFoundException(dir.getPath());

		// The comparison is case sensitive, so "B" sorts before "a".
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		// A copy, so the caller may change the list.
		return new ArrayList<File>(Arrays.asList(files));
	}

	public static String readCharacterFile(File f) throws IOException {
		// Read in the platform default charset, so results can differ between hosts.
		return FileUtils.readFileToString(f, Charset.defaultCharset());
	}

	public static ArrayList<String> readLines(File f) throws IOException {
		return new ArrayList<String>(FileUtils.readLines(f, Charset.defaultCharset()));
	}
}
