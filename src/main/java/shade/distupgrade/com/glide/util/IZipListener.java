package shade.distupgrade.com.glide.util;

import java.io.File;

public interface IZipListener {
	// for reading zip information:
    // return true if you want to continue parsing
	public boolean zipAction(String fileName, File file);
}
