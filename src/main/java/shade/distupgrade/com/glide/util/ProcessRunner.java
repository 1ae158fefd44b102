package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shade.distupgrade.com.google.common.collect.Lists;

public class ProcessRunner {

	private static final int ONE_SECOND = 1000;
	
	private static final String DEFAULT_SHELL_WINDOWS = "cmd.exe";
	
	private static final String DEFAULT_SHELL_UNIX = "/bin/sh";
	
	public static final int NO_RC = -88;
	
	private static final int NOT_EXECUTED = -99;
	
	/**
	 * This is the exit value reported when starting the process throws; the message is kept in
	 * fInvocationError.
	 */
	private static final int INVOCATION_ERROR = -1;
	
	private int fExitValue;

	private StreamGobbler fErrorGobbler;

	private StreamGobbler fOutputGobbler;

	private boolean fWaitFor = true;
	
	private boolean fEcho;
	
	private boolean fCloseOutputToStart;
	
	private boolean fLogCommandError = true;
	
	private String fInvocationError;

	private boolean fDebug;
	
	File fCwd;
	
	private String[] fEnv;

	public int runCommand(File runDir, String command) {
		// The working directory stays set for every later command on this instance.
		fCwd = runDir;
		return runCommand(command);
	}
	
	@GlideScriptable
	public int runCommand(String command) {
		// The command goes through a shell, so pipes, redirection and variable expansion in it are
		// interpreted.
		int answer = NOT_EXECUTED;
		String shell = null;
		if (SystemUtil.isWindows()) {
			shell = DEFAULT_SHELL_WINDOWS;
		}
		else {
			shell = DEFAULT_SHELL_UNIX;
		}
		answer = runCommand(shell, command);
		return answer;
	}

	public int runCommand(String shell, String command) {
		int answer = NOT_EXECUTED;
		if (SystemUtil.isWindows()) {
			answer = runWindowsCommand(shell, command);
		}
		else {
			answer = runUnixCommand(shell, command);
		}
		return answer;
	}

	public int runUnixCommand(String shell, String command) {
		// sh -c takes the whole command as one argument; splitting it would pass the rest as
		// positional parameters.
		String[] cmd = {
			shell,
			"-c",
			command
		};
		return runUnixCommand(cmd);
	}

	public int runUnixCommand(String[] command) {
		return runCommand(command);
	}
	
	public int runCommand(String[] command) {
		boolean interrupted = false;
		Process proc = null;
		// Cleared first so the output getters never report lines from a previous run if exec
		// fails.
		fOutputGobbler = null;
		fErrorGobbler = null;
		try {

			Runtime rt = Runtime.getRuntime();
			// A null fEnv makes the child inherit this process's environment.
			if (fCwd != null)
				proc = rt.exec(command, fEnv, fCwd);
			else
				proc = rt.exec(command, fEnv);
			String threadName = getThreadName(command);
			debug("Thread name is " + threadName);

			fErrorGobbler =	new StreamGobbler(proc.getErrorStream(), "Gobbling stderr: " + threadName);
			if (fEcho)
				fErrorGobbler.setEcho(true);
			fOutputGobbler = new StreamGobbler(proc.getInputStream(), "Gobbling stdout: " + threadName);
			if (fEcho)
				fOutputGobbler.setEcho(true);
			
			// Both streams are drained on their own threads before waitFor, because a child whose
			// pipe buffer fills up would block and never exit.
			fErrorGobbler.start();
			fOutputGobbler.start();

			if (this.fWaitFor) {
				try {
					if (this.fCloseOutputToStart) {
						// Closing stdin gives a child that reads input an end of file instead of a
						// wait.
						proc.getOutputStream().close();
					}
					fExitValue = proc.waitFor();
					debug("The exit value from waitFor() is " + fExitValue);
					// after we get the exit value, spend just a little bit of time
					//	trying to gobble the rest of the streams before we give
					//	up and return control to the user
					fOutputGobbler.join(ONE_SECOND);
					fErrorGobbler.join(ONE_SECOND);
					
				}
				catch (InterruptedException ie) {
					// let the user know that things did not exactly go according
					//	to plan - log it, and mark the thread as interrupted
					Log.warn("ProcessRunner terminated due to interrupt " + ie);
					interrupted = true;
				}
			}
			else {
				// In the case where we don't wait, we use this value since it
				// indicates to the user that we're never going to have a valid
				// return code to report.
				fExitValue = NO_RC;
			}
		}
		catch (Throwable t) {
			// Errors are caught as well, so any failure in this block is reported as -1 rather
			// than thrown.
			fExitValue = INVOCATION_ERROR;
			fInvocationError = t.getMessage();
			if (fLogCommandError) {
				Log.error("Error while trying to execute process " +
						StringUtil.join(command, " "), t);
			}
		}
		finally {
			// A command not waited for keeps running, with its output still gobbled.
			if (fOutputGobbler != null && fWaitFor) {
				fOutputGobbler.close();
			}
			if (fErrorGobbler != null && fWaitFor) {
				fErrorGobbler.close();
			}
			if (proc != null && fWaitFor) {
				proc.destroy();
			}
		}
		if (interrupted) {
			// we've mopped up after ourselves, now take it upon ourselves
			//	to interrupt the current thread if that makes sense
			Thread.currentThread().interrupt();
		}
		return fExitValue;
	}

	public int runWindowsCommand(String shell, String command) {
		String[] cmd = new String[3];
		cmd[0] = shell;
		// /C makes cmd.exe run the command and then exit, so waitFor can return.
		cmd[1] = "/C";
		cmd[2] = command;
		fExitValue = runCommand(cmd);
		return fExitValue;
	}

	public ArrayList getOutputLines() {
		if (fOutputGobbler != null)
			return fOutputGobbler.getOutputLines();
		return new ArrayList();
	}

	public String getOutput() {
		return StringUtil.join(getOutputLines(), "\n");
	}

	public ArrayList getErrorLines() {
		if (fErrorGobbler != null)
			return fErrorGobbler.getOutputLines();
		return new ArrayList();
	}

	public String getError() {
		return StringUtil.join(getErrorLines(), "\n");
	}
	
	public String getInvocationError() {
		return fInvocationError;
	}

	public boolean isWaitFor() {
		return fWaitFor;
	}

	@GlideScriptable
	public void setWaitFor(boolean b) {
		fWaitFor = b;
	}
	
	public void setLogCommandError(boolean logCommandError) {
		fLogCommandError = logCommandError;
	}

	/**
	 * Used by {@link #runCommand(String[]) }
	 * @param closeOutputToStart If true, close process' output stream before calling {@link Process#waitFor() }.
	 */ 
	public void setCloseOutputToStart(boolean closeOutputToStart) {
		fCloseOutputToStart = closeOutputToStart;
	}

	public void setEcho(boolean echo) {
		fEcho = echo;
	}
	
	public void setEnv(String[] env) {
		fEnv = env;
	}
	
	public void addToPathEnvironmentVariable(String pathToAppend) {
		
		if (this.fEnv == null) {
			// The first change starts from a copy of the current environment, so the child still
			// sees all the other variables.
			populateEnv();
		}
		
		// the PATH environment variable can be PATH (most operating systems) or path (Windows). System.getenv() does return the proper case for path,
		// but the modified env doesn't, so if it was passed in as path, it needs to stay as path, if it was passed in as PATH, it needs to stay PATH.
		boolean caseSensitive = !System.getProperty("os.name").toLowerCase().contains("windows");
		String pathPrefix = caseSensitive ? "PATH=" : "path=";
		boolean pathFound = false;
		
		for (int i = 0; i < this.fEnv.length; i++) {
			String curr = caseSensitive ? this.fEnv[i] : this.fEnv[i].toLowerCase();
			if (curr.startsWith(pathPrefix)) {
				// On Unix, "PATH=/usr/bin" becomes "PATH=/usr/bin:/opt/x", and the entry keeps its
				// original name case.
				fEnv[i] = new StringBuilder().append(fEnv[i]).append(System.getProperty("path.separator")).append(pathToAppend).toString();
				pathFound = true;
				break;
			}
		}
		
		if (!pathFound) {
			fEnv = Arrays.copyOf(fEnv, fEnv.length + 1);
			// The new entry is named "path" on Windows and "PATH" elsewhere.
			fEnv[fEnv.length - 1] = pathPrefix + pathToAppend;
		}
		
	}

	public void addEnvironmentVariable(String[] envVars) {
		
		if (envVars == null || envVars.length < 1) {
			return;
		}
		
		if (fEnv == null) {
			populateEnv();
		}
		
		Map<String, String> envMap = new HashMap<String, String>();
		
		if (fEnv != null) {
			for (String envVar : fEnv) {
				int index = envVar.indexOf('=');
				// Only entries with a non-empty name and a non-empty value are kept, which also
				// drops such entries already in fEnv.
				if (index > 0 && index < (envVar.length() - 1)) {
					// Splitting on the first '=' keeps any later ones in the value: "OPTS=-Da=b"
					// gives OPTS and "-Da=b".
					envMap.put(envVar.substring(0,index), envVar.substring(index+1));
				}
			}
		}
		
		// Given variables replace existing ones of the same name, and among duplicates the last
		// one wins.
		for (String var : envVars) {
			int index = var.indexOf('=');
			if (index > 0 && index < (var.length() - 1)) {
				envMap.put(var.substring(0,index), var.substring(index+1));
			}
		}
		
		List<String> envList= Lists.newArrayList();
		for (Map.Entry<String, String> entry : envMap.entrySet()) {
			envList.add(entry.getKey() + '=' + entry.getValue());
		}
		
		// The order follows the HashMap, not the input.
		fEnv = envList.toArray(new String[envList.size()]);
		
	}

	private void populateEnv() {
		List<String> env = Lists.newArrayList();
		for (Map.Entry<String, String> item : System.getenv().entrySet()) {
			env.add(item.getKey() + '=' + item.getValue());
		}
		fEnv = env.toArray(new String[env.size()]);
	}
	
	protected String getThreadName(String[] command) {
		return StringUtil.join(command, " ");
	}
	
	public void setDebug(boolean debug) {
		fDebug = debug;
		// Debug mode also turns on echo.
		setEcho(debug);
	}
	
	protected void debug(String msg) {
		if (!fDebug) return;
		Log.info("DEBUG: " + msg);
	}

}
