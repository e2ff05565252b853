package com.drararix.schema.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PipedOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The model classes that compute without a server: Function's SQL fragments and
 * LargeBufferInputStream.
 */
class MetadataTest
{
	/**
	 * The comment marker becomes " -" and a hyphen before it stays.
	 */
	@Test
	void functionSqlReplacesOnlyTheCommentMarker()
	{
		Function function = new Function("f", "s");
		function.setSQL("SELECT a - b /*- note */");
		assertEquals("SELECT a - b  - note */", function.getSQL());
	}

	/**
	 * Bytes written to the output stream given to the constructor reach the stream.
	 */
	@Test
	void largeBufferInputStreamReadsItsOutputStream() throws Exception
	{
		PipedOutputStream pos = new PipedOutputStream();
		LargeBufferInputStream pis = new LargeBufferInputStream(pos, 16);
		pos.write("abc".getBytes());
		assertEquals("abc", new String(pis.getInputStream().readNBytes(3)));
	}
}
