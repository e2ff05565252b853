/*
 * Thread that copies bytes from an input stream to an output stream in 1024-byte chunks, flushing
 * after each. It always flushes and closes the output at the end, and sets errorFlag when a read
 * or write fails.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.Utility;
import com.drararix.common.ErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamRedirector extends Thread
{
	InputStream toread = null;
	OutputStream towrite = null;
	boolean errorFlag = false;
	
	StreamRedirector(InputStream in, OutputStream out)
	{
		toread = in;
		towrite = out;
	}
	
	public void run()
	{
		try
		{
			int BUFFER_SIZE = 1024;
			byte[] data = new byte[BUFFER_SIZE];
			int size=0;	
			// The loop stops when read returns -1 at end of stream.
			while((size=toread.read(data))>0)
			{
				towrite.write(data,0,size);
				towrite.flush();
			}
		}
		catch(IOException ioe)
		{
			Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ioe.getMessage(), ioe.fillInStackTrace());
			errorFlag = true;
		}
		finally
		{
			try
			{
				towrite.flush();
				towrite.close();
			}catch (IOException io)
			{}
		}	
	}
}
