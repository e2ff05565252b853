/*
 * Writes table data to local .cpy files instead of a database for offline migration; setConnection
 * does nothing and the connection is reported invalid. setTableData builds a file name from the
 * qualified target name and the part number, then copies the input stream into the stream from
 * openStream. openStream truncates a file the first time this instance writes a name and appends
 * to it afterwards. The DB link methods throw.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.schema.metadata.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OfflineData extends MTKData 
{
	/**
	 * Names already opened by this instance, deciding between truncate and append.
	 */
	private final List fileList = new ArrayList();

	public OfflineData()
	{
		
	}
	
	@Override
	public void setConnection(IMTKConnection conn) throws SQLException 
	{
		//On offline migration connection is not required.
	}
	
	@Override
	public boolean isDBConnectionValid() 
	{
		return false;
	}
	
	@Override
	public void setTableData(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table, InputStream pis, char copyDelimiter, ConnectionRetryHandler connRetryHandler) throws SQLException, IOException 
	{
		OutputStream os = null;
		
		try
		{
			String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);			
			
			// Each partition gets its own file, e.g. s.t1 part 2 becomes s.t1_2.
			if (table.getPartNumber() > 0)
				tableName = tableName +  "_" + table.getPartNumber();
			
			// Quotes are stripped so they never reach the file name.
			os = openStream(tableName.replaceAll("\"", ""));
			byte[] buffer = new byte[512];
			int size;
			
			// Copies in 512-byte chunks until the end of the stream.
			while ((size = pis.read(buffer)) > 0) 
				os.write(buffer, 0, size);
		}
		catch (IOException exp) 
		{
			throw exp;	
		}
		finally 
		{
			// The stream is closed on every path, and a close failure is ignored so an earlier
			// exception still propagates.
			if (os !=null)
			{				
				try 
				{											
					os.close();
				}
				catch (IOException exp) 
				{
				}
			}
		}
	}	

	@Override
	public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate, int partNumber) {
		throw new UnsupportedOperationException("OfflineData => setTableDataViaDBLinkOra -> Not supported yet.");
	}

	@Override
	public void initDBLinkOraCopyStmt() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void disConnectDBlinkOra() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public OutputStream openStream(String tableName) throws FileNotFoundException 
	{
		boolean append = false;
		
		// a table already written in this run is appended to
		if (fileList.contains(tableName)) 
			append = true;
		
		// e.g. "S.T1_2" becomes mtk_s_t1_2_data.cpy under offlineMigrationSchemaDDLFilePath.
		FileOutputStream fos = new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath + File.separator + "mtk_" + tableName.replace(".", "_").toLowerCase() + "_data.cpy", append);
		
		// Only the first opening records the name, so the list holds no duplicates.
		if (append == false)
			fileList.add(tableName);
		
		return fos;
	}
}
