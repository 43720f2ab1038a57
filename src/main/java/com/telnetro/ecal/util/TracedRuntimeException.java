/*
 * A RuntimeException whose printStackTrace overloads print its trace buffer after the standard
 * stack trace.
 */
package com.telnetro.ecal.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class TracedRuntimeException extends RuntimeException {

	private StringBuffer trace;

	public TracedRuntimeException(String p_msg) {
		// The byte argument only selects the private constructor; its value is never read.
		this(p_msg, (byte) 0);
	}

	private TracedRuntimeException(String p_msg, byte p_ignore) {
		super((p_msg == null ? null : p_msg), null);
		trace = new StringBuffer(200);
	}

	@Override
	public void printStackTrace(PrintStream p_out) {
		super.printStackTrace(p_out);
		p_out.println(trace);
	}

	@Override
	public void printStackTrace(PrintWriter p_out) {
		super.printStackTrace(p_out);
		p_out.println(trace);
	}
}
