/*
 * Runs a shell command through a ProcessRunner and returns its result as text. runCommandCwd
 * passes the wait flag and an optional working directory to the runner. On a zero exit code it
 * returns the standard output lines; otherwise it returns "Error: " followed by the code and the
 * error lines.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.File;

public class ShellCommand 
{
	ProcessRunner fProcessRunner = new ProcessRunner();
	boolean fWaitFor = true;
	boolean fQuiet;

	public String runCommandCwd( String command, String cwd ) {
		File cwdFile = null;
		// The literal string "undefined" is treated like null, so the command runs without a set
		// working directory.
		if( cwd != null && !"undefined".equals( cwd ) )
			cwdFile = new File( cwd );

		String resultStr = "";

		if( cwdFile != null )
			log( "about to run shell command: " + command + ", in working directory " + cwd );
		else
			log( "about to run shell command: " + command );

		fProcessRunner.setWaitFor( fWaitFor );
		int ret = fProcessRunner.runCommand( cwdFile, command );

		// A nonzero exit code is reported inside the returned string rather than thrown.
		if( ret != 0 ) {
			String ol = getErrorLines();
			resultStr = "Error: " + String.valueOf( ret ) + ", " + ol;
		}
		else {
			resultStr = getOutputLines();
		}
		
		return resultStr;
	}

	public void log(String str) {
		if (fQuiet)
			return;
		
		Log.info(str);
	}

	@GlideScriptable
	public String runCommand( String command )
	{
		return runCommandCwd( command, null );
	}

	public String getOutputLines()
	{	    
		return StringUtil.arrayListToLines( fProcessRunner.getOutputLines() );
	}

	public String getErrorLines()
	{	    
		return StringUtil.arrayListToLines( fProcessRunner.getErrorLines() );
	}

	public String getClassName()
	{
		return "ShellAdaptor";
	}

	public boolean isWaitFor() {
		return fWaitFor;
	}

	public void setWaitFor(boolean waitFor) {
		fWaitFor = waitFor;
	}

	public void setQuiet(boolean b) {
		fQuiet = b;		
	}
}
