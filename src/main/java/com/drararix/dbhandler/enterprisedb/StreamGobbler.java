/*
 * Thread that reads a stream line by line and echoes each line to standard output as prefix>line.
 * It sets errorFlag when a line arrives on a stream of type "error", or when reading fails.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.Utility;
import com.drararix.common.ErrorCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread
{	
	InputStream is;
	String type;
	String messagePrefix;
	/**
	 * Written by this thread and read by its owner, so that value is only complete after the
	 * thread ends.
	 */
	boolean errorFlag =false;
	
	StreamGobbler(InputStream is, String prefix, String type)
	{
		this.is = is;
		this.type = type;
		this.messagePrefix = prefix;
	}
	
	public void run()
	{
		try
		{
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);	
			String line=null;
			while ( (line = br.readLine()) != null)
			{
				System.out.println(messagePrefix + ">" + line);
				
				if(type.equals("error"))
				{
					errorFlag = true;
				}
			}		
		}
		catch (IOException ioe)
		{
			errorFlag = true;
			Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ioe.getMessage(), ioe.fillInStackTrace());
		}		
	}
}
