package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import shade.distupgrade.org.apache.oro.text.regex.MalformedPatternException;
import shade.distupgrade.org.apache.oro.text.regex.Pattern;
import shade.distupgrade.org.apache.oro.text.regex.PatternCompiler;
import shade.distupgrade.org.apache.oro.text.regex.PatternMatcher;
import shade.distupgrade.org.apache.oro.text.regex.Perl5Compiler;
import shade.distupgrade.org.apache.oro.text.regex.Perl5Matcher;

/**
 * Provides methods for managing zipping and unzipping, including understanding when a zip
 * file is valid or not and doing so.
 *
 */
@GlideScriptable(name="GlideZipUtil")
public class ZipUtil implements ICharsetConstants {

	/** Operation progress code. */
	public static final String ZIP_ZIPPING = "zipping";

	/** Operation progress code. */
	public static final String ZIP_UNZIPPING = "unzipping";

	/** Operation progress code. */
	public static final String ZIP_WRITTEN = "written";

	/**
	 * Buffer size in bytes for both reading entries and the buffered file output.
	 */
	private static final int   BUFFER = 2048;

	private boolean fIncludeSubdirectories = true;

	/**
	 * Set of {@link IZipListener}s listening for zip operations we perform.
	 */
	private ArrayList fZipListeners = new ArrayList();

	/**
	 * Replace this when unzipping files. This is a string that will be found at the beginning of
	 * files that are enflated.
	 */
	private String fSubstituteStartOld;

	/**
	 * When you find fSubstituteStartOld, replace it with this string.
	 */
	private String fSubstituteStartNew;

	/**
	 * Full path name of the last file we created when unzipping.
	 */
	private String fLastUnzippedFilePath;

	/**
	 * Regex pattern to be satisfied if specified. If the regular expression is matched (with contains) on the file name,
	 * it is automatically included in the zip.
	 */
	private String fFileTypes;

	/**
	 * Used locally here to compile the regular expression.
	 */
	private PatternCompiler fCompiler;

	/**
	 * Used locally here for regular expression matching.
	 */
	private PatternMatcher fMatcher;

	/**
	 * ZipEntry most recently read.
	 */
	private ZipEntry fEntry;

	/**
	 * True if the file passed is a valid ZIP file; false otherwise.
	 * @param zipFile the file in question
	 * @return true if the file is a valid ZIP file; false otherwise.
	 */
	public boolean isValidZip(String zipFile) {
		// Validity means only that the central directory opens; entry contents are not checked.
		return isValidZip(new File(zipFile));
	}

	/**
	 * True if the file passed is a valid ZIP file; false otherwise.
	 * @param zipFile the file in question
	 * @return true if the file is a valid ZIP file; false otherwise.
	 */
	public boolean isValidZip(File zipFile) {
		boolean isValid = true;

		try {
			// Closed at once; any exception, including a missing file, counts as invalid.
			new ZipFile(zipFile).close();
		} catch (Exception e) {
			isValid = false;
		}

		return isValid;
	}


	/**
	 * Unzip the zip file.
	 *
	 * @param zipFile the zip file containing the unzipped files
	 * @param outputDir the directory to which to unzip the files
	 * @return the number of files unzipped
	 *
	 * @see #unzip(File, InputStream)
	 * @see #unzip(String, File)
	 */
	public int unzip(File zipFile, File outputDir) {
		try {
			return unzip(outputDir, new FileInputStream(zipFile));
		} catch (Exception e) {
			Log.error(e);
			// Returns -1 on failure, unlike the String overload, which returns 0 or the partial
			// count.
			return -1;
		}
	}

	/**
	 * Unzip the zip file.
	 *
	 * @param zipFile the zip file containing the unzipped files
	 * @param outputDir the directory to which to unzip the files
	 * @return the number of files unzipped
	 *
	 * @see #unzip(File, InputStream)
	 * @see #unzip(File, File)
	 */
	public int unzip(String zipFile, File outputDir) {
		int answer = 0;
		try {
			// This stream is closed by the unzip call only when it completes without throwing.
			FileInputStream fis = new FileInputStream(zipFile);
			answer = unzip(outputDir, fis);
		} catch (Exception e) {
			Log.error(e);
		}
		return answer;
	}

	/**
	 * Extract the input stream (normally from a zip file) to the output directory. This method listens
	 * to the zip listeners. Notice that this calls the zipListeners before the file is
	 * actually written, i.e., after the (new) output file has been constructed, but before the stream has been
	 * written to it.
	 *
	 * @param outputDir the directory into which to extract the files
	 * @param fis the input stream
	 * @return the number of files extracted from the input stream
	 * @exception IOException thrown if there is a problem reading from or writing to the input stream.
	 *
	 * @see #addListener(IZipListener)
	 */
	@GlideScriptable
	public int unzip(File outputDir, InputStream fis) throws IOException {
		int zcnt = 0;

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		ZipEntry entry = null;

		while ((entry = zis.getNextEntry()) != null) {
			// The prefix is substituted before the path check, so a substitution cannot place
			// files outside outputDir.
			String outputName = substituteStart(entry.getName());

			// Set before the containment check and the listener, so it may name an entry that was
			// skipped.
			fLastUnzippedFilePath = outputDir.getAbsolutePath() + File.separator + outputName;
			byte[] data = new byte[BUFFER];
			File f = new File(fLastUnzippedFilePath);

			// skip entries that would be extracted outside the output directory
			String outputRoot = outputDir.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and links, so entry names cannot escape outputDir.
			if (!f.getCanonicalPath().startsWith(outputRoot)) {
				Log.warn("Skipping zip entry outside output directory: " + entry.getName());
				continue;
			}

			// Listeners can read the current entry through getEntry during their callback.
			fEntry = entry;

			// if you want to cancel the unzipping of this file,
			// do so by setting return to false
			if (!zipListener(ZIP_UNZIPPING, f)) continue;

			Log.info("Extracting: " + fLastUnzippedFilePath);

			// Directory entries are not counted; a file's parent directories are made before it
			// is written.
			if (entry.isDirectory()) {
				if(! f.exists()){
					f.mkdirs();
				}
			} else {
				// write the files to the disk
				try {
					int count = -1;
					// An existing file is overwritten.
					f.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(f);
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();

					// Counted only after a successful close, so failed files are logged and
					// skipped from the total.
					++zcnt;

					// if we understand that the zip file has written the
					// zip file, then it is possible to do something
					// about if, e.g., generate a series of files.
					zipListener(ZIP_WRITTEN, f);

					// set the original date as it is on the zip file
					f.setLastModified(entry.getTime());
				} catch (FileNotFoundException e) {
					Log.error(e);
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		// Also closes the caller's stream; an IOException from getNextEntry skips this close.
		zis.close();

		return zcnt;
	}

	/**
	 * Zip the subdirectories and files in the dir directory into outFile.
	 *
	 * @param dir the source of information to be zipped.
	 * @param outFile the zip file to construct
	 *
	 * @see #zip(String, OutputStream)
	 * @see #setFileTypes(String)
	 */
	public void zip(String dir, File outFile) {
		try {
			zip(dir, new FileOutputStream(outFile));
		} catch (FileNotFoundException e) {
			Log.error(e);
		}
	}

	/**
	 * Zip the subdirectories and files in the dir directory into the output stream, which is
	 * closed when done.
	 *
	 * @param dir the source of information to be zipped.
	 * @param outputStream the destination of the zip data
	 *
	 * @see #zip(String, File)
	 * @see #setFileTypes(String)
	 */
	public void zip(String dir, OutputStream outputStream) {
		try {
			ZipOutputStream out = new ZipOutputStream(outputStream);
			// Passing dir as both arguments makes entry names relative to dir itself.
			zipDir(dir, dir, out);
			// Closing the zip stream also closes outputStream, as documented.
			out.close();
		} catch (FileNotFoundException e) {
			Log.error(e);
		} catch (IOException e) {
			Log.error(e.toString());
		}
	}

	/**
	 * Creates a zip file comprised only of the data byte array. The data byte array is assigned to the
	 * entry name given.
	 *
	 * @param entryName the name of the entry in the zip file we create
	 * @param data the data byte array assigned to the entry in the zip file
	 * @param os target where the zipped data is to be *written*. This must not be null.
	 *
	 * @see #zip(String, InputStream, OutputStream)
	 */
	public void zip(String entryName, byte[] data, OutputStream os) {
		try {
			ZipOutputStream out = new ZipOutputStream(os);
			addEntry(data, entryName, out);
			out.close();
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Creates a zip file comprised only of the contents of the input stream. The contents are assigned to the
	 * entry name given.
	 *
	 * @param entryName the name of the entry in the zip file we create
	 * @param is the input stream whose contents are assigned to the entry in the zip file
	 * @param os target where the zipped data is to be *written*. This must not be null.
	 *
	 * @see #zip(String, byte[], OutputStream)
	 */
	public void zip(String entryName, InputStream is, OutputStream os) {
		try {
			ZipOutputStream out = new ZipOutputStream(os);
			addEntry(is, entryName, out);
			out.close();
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Zips the files in the directory dir2zip to the ZipOutputStream zos.
	 * The work directory noted is used to obtain the relative directory of the file when the
	 * file is added to the archive.
	 *
	 * If set, {@link #setFileTypes(String)} will filter which files from the file
	 * system are included in the archive by name. Subdirectories are descended into
	 * if {@link #setIncludeSubdirectories(boolean)} is true.
	 *
	 * @param workDir the base directory where we are looking for files. The entry names in
	 * the archive are based on the absolute dir name minus the part that is relative, i.e,
	 * minus the length of workDir plus 1 (slash).
	 * @param dir2zip the directory where the stuff to zip is found. If this is a file, then
	 * that file is zipped without regard to file type limitations.
	 * @param zos the output stream where the file is written. This is typically called from one of the
	 * zip routines that takes a file, directory name or whatever and sets up the zip output stream; and then
	 * owns close()ing it.
	 *
	 * @see #included(File) the decision of whether a file is included.
	 */
	public void zipDir(String workDir, String dir2zip, ZipOutputStream zos) {
		try {
			File toZip = new File(dir2zip);
			if (toZip.isDirectory()) {
				String[] dirList = toZip.list();
				// list() returns null for an unreadable directory, which would throw
				// NullPointerException.
				for (int i = 0; i < dirList.length; i++) {
					File f = new File(toZip, dirList[i]);
					if (f.isDirectory()) {
						String filePath = f.getPath();
						// With subdirectories off, directories are skipped entirely; no empty
						// directory entries are ever written.
						if (fIncludeSubdirectories)
							zipDir(workDir, filePath, zos);
						// Loop again
						continue;
					}

					// see if the file is good
					if (!included(f)) continue;

					// Any listener returning false leaves this file out of the archive.
					if (zipListener(ZIP_ZIPPING, f))
						addEntry(workDir, zos, f);
				}
			} else {
				// if this is just a file, we can go.
				addEntry(workDir, zos, toZip);
			}
		} catch (IOException e) {
			Log.error(e.toString());
			throw new UncheckedIOException(e); // the caller must not take a partial archive as complete
		}
	}

	/**
	 * Returns true if the file is to be zipped; false otherwise.
	 * If a regular expression has been assigned (see {@link #setFileTypes(String)}), then
	 * if it {@link Perl5Matcher#contains(String, Pattern) contains} the pattern (as opposed to
	 * being exactly that pattern) evaluates true.
	 *
	 * If there is not a file type, it returns true (includes any file).
	 *
	 * @param f the file being considered
	 * @return true if included
	 *
	 * @see #setFileTypes(String)
	 */
	private boolean included(File f) {
		// No pattern means every file is included.
		if (StringUtil.nil(fFileTypes)) return true;

		// created lazily and kept on the object
		if (fCompiler == null) fCompiler = new Perl5Compiler();
		if (fMatcher == null) fMatcher = new Perl5Matcher();

		try {
			// Recompiled on every file; matching is case-insensitive and by containment, so "xml"
			// matches "a.XML.bak".
			Pattern p = fCompiler.compile(fFileTypes, Perl5Compiler.CASE_INSENSITIVE_MASK);
			if (!fMatcher.contains(f.getName(), p))
				return false;
			else return true;
		} catch (MalformedPatternException e) {
			// A malformed pattern excludes every file instead of failing the zip.
			Log.warn("Malformed regex", e);
		}

		return false;
	}

	/**
	 * Sends notification to Glide listeners that a zip related event is occurring.
	 *
	 * As described on {@link IZipListener#zipAction}, the return value of "true" permits
	 * Glide to act in the normal way; however, false informs Glide to take a different action.
	 *
	 * @param action one of the known actions defined here.
	 * @param f a file currently is the subject of the action noted.
	 * @return true if all listeners return true
	 *
	 * @see #addListener(IZipListener)
	 */
	private boolean zipListener(String action, File f) {
		for (int i = 0; i < fZipListeners.size(); i++) {
			IZipListener l = (IZipListener)fZipListeners.get(i);
			// Stops at the first listener returning false; later listeners are not notified.
			if (!l.zipAction(action, f))
				return false;
		}
		return true;
	}

	/**
	 * Adds the file passed to the zip output stream. The file passed is the source of information that is written
	 * to the archive. The entry name (file name) is the path of zipDir relative to the directory passed in workDir.
	 *
	 * @param workDir the base directory of interest.
	 * @param zos the zip output stream *to which* the file is added.
	 * @param zipDir the file to be added to the archive.
	 * @throws FileNotFoundException if zipDir denotes a file that does not exist.
	 * @throws IOException thrown if there is a problem reading zipDir or writing to zos.
	 *
	 * @see #addEntry(InputStream, String, ZipOutputStream)
	 */
	private static void addEntry(String workDir, ZipOutputStream zos, File file) throws FileNotFoundException, IOException {
		FileInputStream fis = new FileInputStream(file);

		// Assumes the path starts with workDir followed by one separator. For workDir "/a" and
		// path "/a/b/c.txt" this gives "b/c.txt".
		String relative = file.getPath().substring(workDir.length()+1);

		// Zip entry names use forward slashes on every platform.
		if (File.separatorChar != '/') relative = relative.replace(File.separatorChar, '/');
		addEntry(fis, relative, zos);

		// If addEntry throws, this input stream is left open.
		fis.close();
	}

	/**
	 * Put the contents of the input stream `zipItem' into the zipfile as fileName.
	 *
	 * @param zipItem the input stream to put into the zip file
	 * @param fileName the name of the entry being added. Usually something along the lines of com/glide/util
	 * @param zipOut the zip output stream *to which* the file is added.
	 * @throws IOException if any sort of problem occurs.
	 *
	 * @see #addEntry(String, String, ZipOutputStream)
	 * @see #addEntry(byte[], String, ZipOutputStream)
	 * @see #addEntry(String, ZipOutputStream, File)
	 */
	public static void addEntry(InputStream zipItem, String fileName, ZipOutputStream zipOut) throws IOException {
		byte[] data = new byte[BUFFER];
		int count=0;
		// A duplicate name makes putNextEntry throw ZipException.
		zipOut.putNextEntry(new ZipEntry(fileName));
		while((count = zipItem.read(data)) != -1)
			zipOut.write(data, 0, count);
		zipOut.closeEntry();
	}

	/**
	 * Put the UTF-8 bytes of the string `data' into the zipfile as fileName.
	 *
	 * @param data the data to put into the zip file.
	 * @param fileName the name of the entry being added. Usually something along the lines of com/glide/util
	 * @param zipOut the zip output stream *to which* the file is added.
	 * @throws IOException if any sort of problem occurs.
	 *
	 * @see #addEntry(InputStream, String, ZipOutputStream)
	 * @see #addEntry(byte[], String, ZipOutputStream)
	 * @see #addEntry(String, ZipOutputStream, File)
	 */
	public static void addEntry(String data, String fileName, ZipOutputStream zipOut) throws IOException {

		zipOut.putNextEntry(new ZipEntry(fileName));
		// Encoded as UTF-8 regardless of the platform default.
		zipOut.write(data.getBytes("UTF-8"));
		zipOut.closeEntry();
	}

	/**
	 * Put the contents of the byte[] `data' into the zipfile as fileName.
	 *
	 * @param data the data to put into the zip file.
	 * @param fileName the name of the entry being added. Usually something along the lines of com/glide/util
	 * @param zipOut the zip output stream *to which* the file is added.
	 * @throws IOException if any sort of problem occurs.
	 *
	 * @see #addEntry(InputStream, String, ZipOutputStream)
	 * @see #addEntry(String, String, ZipOutputStream)
	 * @see #addEntry(String, ZipOutputStream, File)
	 */
	public static void addEntry(byte[] data, String fileName, ZipOutputStream zipOut) throws IOException {
		zipOut.putNextEntry(new ZipEntry(fileName));
		zipOut.write(data);
		zipOut.closeEntry();
	}

	/**
	 * When performing unzipping, a file entry has "expecting" replaced with "changeTo."
	 *
	 * @param expecting text to be replaced. If null, then no substitution occurs.
	 * @param changeTo the text to be changed to
	 *
	 * @see #unzip(File, File)
	 */
	public void setStartPath(String expecting, String changeTo) {
		fSubstituteStartOld = expecting;
		fSubstituteStartNew = changeTo;
	}

	/**
	 * Helper method that performs substitution with string given an active substitution is in play.
	 *
	 * @param path the path to be potentially modified.
	 * @return the possibly modified path.
	 *
	 * @see #unzip(File, File)
	 */
	private String substituteStart(String path) {
		// A null or empty prefix disables substitution; a null replacement with a set prefix
		// yields the text "null".
		if (StringUtil.nil(fSubstituteStartOld)) return path;
		// Replaced only at the start of the name, and only once.
		if (path.startsWith(fSubstituteStartOld)) {
			path = fSubstituteStartNew + path.substring(fSubstituteStartOld.length());
		}
		return path;
	}

	/**
	 * Sets whether subdirectories are included. Note that the default value is true.
	 * @param b If true, include subdirectories as part of the set.
	 */
	public void setIncludeSubdirectories(boolean b) {
		fIncludeSubdirectories = b;
	}

	/**
	 * Set the file types that are allowed to be zipped. This is a regular expression
	 * passed to a {@link shade.distupgrade.org.apache.oro.text.regex.Perl5Matcher} in the method {@link #included(File)}.
	 *
	 * @param fileTypes the regular expression to apply on each zipped file
	 *
	 * @see #included(File)
	 */
	public void setFileTypes(String fileTypes) {
		fFileTypes = fileTypes;
	}

	/**
	 * Adds a listener to the set of IZipListeners that keeps track of various
	 * operations. This includes adding the listener to the internal set.
	 * @param listener the listener to add
	 *
	 * @see #removeListener(IZipListener)
	 */
	public void addListener(IZipListener listener) {
		fZipListeners.add(listener);
	}

	/**
	 * Removes the listener from the list; see {@link #addListener}
	 * @param listener the <b>same</b> listener to remove to prevent callbacks
	 *
	 * @see #addListener(IZipListener)
	 */
	public void removeListener(IZipListener listener) {
		int i = fZipListeners.indexOf(listener);
		if (i < 0) return;
		// Removes only the first occurrence if the same listener was added twice.
		fZipListeners.remove(i);
	}

	/**
	 * Returns the full path name of the last file we created while unzipping.
	 * @return the full path name of the last file we created while unzipping.
	 */
	public String getLastUnzippedFilePath() {
		return fLastUnzippedFilePath;
	}

	/**
	 * Returns the entry read most recently while unzipping.
	 * @return the entry read most recently while unzipping
	 */
	public ZipEntry getEntry() {
		return fEntry;
	}
}
