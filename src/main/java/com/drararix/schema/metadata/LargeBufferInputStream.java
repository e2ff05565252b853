/*
 * Extends a piped input stream with a buffer of caller-chosen size and a row counter, working
 * directly on the inherited buffer and its in and out positions. getInputStream, getLength and
 * truncateData read or adjust those positions. addRowNum counts rows independently of the bytes.
 */
package com.drararix.schema.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

//
// This class allows callers to collect up data as an InputStream
// and keeps track of the length.
public class LargeBufferInputStream extends PipedInputStream{

	private int numRows;

	public LargeBufferInputStream(int length) {
		// Replaces the inherited buffer with one of the requested size.
		buffer = new byte[length];
		numRows = 0;
	}
	public LargeBufferInputStream(PipedOutputStream pos,int length) throws IOException {
		buffer = new byte[length];
		numRows = 0;
		connect(pos);
	}

	public int getLength() {
		// One more than the inherited in position; when in is -1 this gives 0.
		return (in + 1);
	}

	public InputStream getInputStream() {
		// A negative in yields a separate stream over the first out bytes; otherwise out is reset
		// to 0 so reading restarts at the buffer start.
		if (in < 0)
			return new ByteArrayInputStream(buffer, 0, out);
		else {
			out = 0;
			return this;
		}

	}

	public void truncateData(int len) {
		// Only lowers in: with in 99 and len 50, in becomes 49, while a larger len leaves it
		// unchanged.
		if ((len - 1) <= in)
			in = len - 1;
	}

	public int getNumRows() {
		return numRows;
	}

	public void addRowNum() {
		numRows++;
	}
}
