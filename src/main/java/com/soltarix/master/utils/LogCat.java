/*
 * Writes diagnostics to text files under /sdcard. One shared instance opens LogCat.txt for stack
 * traces when it is built, while both writelog methods open, append to and close their file on
 * every call. Errors while opening or writing are caught and printed, never thrown to the caller.
 */
package com.soltarix.master.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCat {
	private static LogCat instance = null;
	private PrintStream printStream = null;
	/**
	 * Nothing in this class sets this to true, and both log overloads return at once while it is
	 * false, so no stack trace reaches LogCat.txt.
	 */
	private boolean debug = false ;
	private String pathname = "/sdcard/LogCat.txt";
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public LogCat() {
		try {
			// If the file cannot be opened, printStream stays null and the log methods skip
			// writing.
			printStream = new PrintStream(new File(pathname));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized LogCat getInstance() {
		if (instance == null) {
			instance = new LogCat();
		}
		return instance;
	}
	
	public void log(Exception e){
		try {
			   if(!debug){
				   return;
			   }
			   if (printStream != null) {
				e.printStackTrace(printStream);
			}
		} catch (Exception e2) {
		}
		
	}
	public void log(Throwable t){
		try {
			if(!debug){
				 return;
			   }
			if(printStream!=null){
				t.printStackTrace(printStream);
			}
		} catch (Exception e) {
		}
	}
	
	public void writelog(String content, String logpath) {
		try {
		File logfile = new File("/sdcard/"+logpath);
		// The true flag appends to the file rather than replacing it, and logpath is joined to
		// /sdcard/ as given.
		OutputStream outstream = new FileOutputStream(logfile, true);
		try {
			outstream.write(content.getBytes());
		} finally {
			outstream.close();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	
	public void writelog(String content) {
		try {
			File logfile = new File("/sdcard/log1.txt");
			OutputStream outstream = new FileOutputStream(logfile, true);
			try {
			StringBuilder sb = new StringBuilder();
			sb.append(dateFormat.format(new Date()))
			.append(":")
			.append(content)
			.append("\n");
			outstream.write(sb.toString().getBytes());
			} finally {
				outstream.close();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
