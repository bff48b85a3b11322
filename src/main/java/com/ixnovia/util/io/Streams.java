/*
 * Each copy reads 8192 bytes or characters at a time until end of input, writes each chunk, and
 * then flushes.
 */
package com.ixnovia.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies whole streams; both ends are closed when the copy is done.
 */
public class Streams {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			out.flush();
		} finally {
			// The nested finally closes out even when closing in throws.
			try { in.close(); } finally { out.close(); }
		}
	}

	public static void copy(Reader in, Writer out) throws IOException {
		try {
			char[] buf = new char[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			out.flush();
		} finally {
			try { in.close(); } finally { out.close(); }
		}
	}
}
