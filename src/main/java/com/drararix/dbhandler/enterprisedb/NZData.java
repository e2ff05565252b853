/*
 * Loads a table's data stream into the target by starting the external nzload command, feeding the
 * given input stream to its stdin while two gobbler threads log its stdout and stderr. The command
 * line is built from the options returned by MigrationToolkit.getNZOptions, with -t set to the
 * target table. When the table's pg_class reloptions name a remote table, that name replaces the
 * target table, and each resolved lookup is cached per table name. After the process and all three
 * threads finish, an error flag on any thread raises an MTKException. Otherwise, when maxerrors is
 * set, the nzload log is scanned for the bad-record count of the last load, and getBadRows reports
 * that count.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.schema.metadata.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NZData extends com.drararix.dbhandler.postgresql.Data
{
	/**
	 * Maps a target table name to its remote table name; only names that resolved are stored, so a
	 * table without one is queried again on each load.
	 */
	private Hashtable<String,String> remoteTableNames = new Hashtable<String,String>();
	/**
	 * Prepared on the first lookup and reused for later tables on the same connection.
	 */
	private PreparedStatement psRelOptions = null;
	private static final String sqlRelOptions = "SELECT reloptions FROM pg_catalog.pg_class WHERE oid = ?::pg_catalog.regclass;";

	/**
	 * Reset at the start of each setTableData call and set only when the log scan finds a count,
	 * so it stays 0 when maxerrors is absent or no count line matches.
	 */
	private long badRecordsCount = 0;
	
	public NZData(IMTKConnection conn, int cpBatchSize)
	{
		super(conn, cpBatchSize);
	}

	@Override
	public void setTableData(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, 
							 Table table, InputStream pis, char copyDelimiter, ConnectionRetryHandler connRetryHandler) throws SQLException, MTKException, IOException, InterruptedException
	{
		String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false); // no need to quote fully qualified string	
		badRecordsCount = 0;
		
		List<String> args = new ArrayList<String>();
		
		args.add("nzload");
		
		Hashtable options = MigrationToolkit.getNZOptions(); 
		
		String remoteTableName = getRemoteTableName(tableName);
		
		if (remoteTableName != null)
			tableName = remoteTableName;
		
		// Put into the options before the loop so the target table is emitted as "-t <name>".
		options.put("t", tableName);

		// Each key becomes "-key" followed by its value when that value is non-empty, and a key
		// with an empty value becomes a bare flag; e.g. {t=s.t1, maxerrors=10} yields nzload -t
		// s.t1 -maxerrors 10, in Hashtable enumeration order.
		Enumeration keys = options.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			Object val = options.get(key);

			args.add("-"+key);
			
			if (val != null && ((String)val).length() > 0) 
				args.add((String)val);
		}
		
		ProcessBuilder pb = new ProcessBuilder(args);
		Process p = pb.start(); // this will just launch the nzload process
		// Both output streams are drained on their own threads so nzload does not stall on a full
		// pipe while the redirector writes to its stdin.
		StreamRedirector redirect = new StreamRedirector(pis, p.getOutputStream());
		// read from the given input stream and write to nzload stdin 
		StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),"nzload :","out");
		StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(),"nzload :","error");
		redirect.start();
		outputGobbler.start(); // nzload out logging
		errorGobbler.start(); // nzload error logging
		
		// Each thread is joined after the process exits so its error flag is final before being
		// read; an interrupt during a join is ignored.
		p.waitFor();
		try	{
			outputGobbler.join();
		} catch (InterruptedException e){
		}
		
		try	{
			errorGobbler.join();
		} catch (InterruptedException e){
		}
		
		try	{
			redirect.join();
		} catch (InterruptedException e){
		}
		
		if (outputGobbler.errorFlag 
				|| errorGobbler.errorFlag 
				|| redirect.errorFlag ) 
		{
			throw new MTKException("setTableData(String, InputStream, char)", ErrorCodes.Code.ERR_DATA_LOADING.getKey(), "nzload: An error occurred while loading data to NPS server. See log files for more details." );
		}
		else
		{
			// The bad-record count is read from the log only when maxerrors is given.
			if (options.get("maxerrors") != null) 
			{
				String logFile = null;
				String outputDir = ".";
				
				// The lf option wins; otherwise the name is "<table>.<db>.nzlog", e.g. table s.t1
				// with db sales gives s.t1.sales.nzlog, under outputdir or the working directory.
				if (options.get("lf") != null)
					logFile = (String)options.get("lf");
				else if (options.get("db") != null)
					logFile = tableName + "." + options.get("db") + ".nzlog";
				
				if (options.get("outputdir") != null)
					outputDir = (String)options.get("outputdir");
				
				String badRecords = "";
				// Failures while opening or parsing the log are caught below and leave the count
				// at 0 without failing the load.
				try {
					FileReader		reader = new FileReader(new File(outputDir, logFile));			
					BufferedReader	br	   = new BufferedReader(reader);
					String line = null;
					
					// keep only the bad-record count of the last load in the log
					while ((line = br.readLine()) != null) 
					{
						line = line.trim();
						
						// A log can hold several appended loads, so each start line discards a
						// count from an earlier load.
						if (line.startsWith("Load started at:"))
						{
							badRecords = "";
						}
						else if (line.startsWith("number of bad records:"))
						{
							badRecords = line;
						}
					}
					
					if (badRecords.trim().length() > 0)
					{
						// matches() needs the whole trimmed line to be the label, whitespace and
						// digits: "number of bad records: 3" sets the count to 3, while trailing
						// text leaves it 0.
						Pattern badCountPtrn = Pattern.compile("number of bad records:\\s+([0-9]+)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
						Matcher badCountMatcher = badCountPtrn.matcher(badRecords);
						
						if (badCountMatcher.matches())
							badRecordsCount = Long.parseLong(badCountMatcher.group(1));
					}
					
					br.close();
					reader.close();
				}
				catch (IOException ioe)
				{
				}
				catch (RuntimeException rte)
				{
				}
			}
		}
	}

	/**
	 * DB link loading is not offered for this target; this method and the next two throw.
	 */
	@Override
	public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable,
			boolean truncate, int partNumber) throws SQLException {
		throw new RuntimeException("Not supported.");
	}

	@Override
	public void initDBLinkOraCopyStmt() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void disConnectDBlinkOra() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns the value after "=" in the first reloption starting with "table", e.g.
	 * "table=remote_t" gives "remote_t". Returns null when pg_class has no row or the table has no
	 * such reloption, and that result is not cached.
	 */
	private String getRemoteTableName(String tableName) throws SQLException
	{
		String remoteTableName = remoteTableNames.get(tableName);

		if (remoteTableName == null)
		{
			ResultSet rsRelOptions = null;

			try
			{
				if (psRelOptions == null)
					psRelOptions = conn.getConnection().prepareStatement(sqlRelOptions);

				psRelOptions.clearParameters();
				// The name is cast to regclass in the query, so it must resolve as written;
				// clearParameters is needed because the statement is reused.
				psRelOptions.setString(1, tableName);
				rsRelOptions = psRelOptions.executeQuery();

				if (rsRelOptions.next())
				{
					Array arrRelOptions = rsRelOptions.getArray("reloptions");
					// A table without reloptions has NULL there.
					String[] relOptions = arrRelOptions == null ? new String[0] : (String[])arrRelOptions.getArray();

					for (String relOption : relOptions)
					{
						if (relOption.toLowerCase().startsWith("table"))
						{
							// Takes the text between the first and second "=".
							remoteTableName = relOption.split("=")[1];
							break;
						}
					}

					if (remoteTableName != null)
						remoteTableNames.put(tableName, remoteTableName);
				}
			}
			finally
			{
				MTKConnection.closeResultSet(rsRelOptions);
			}
		}

		return remoteTableName;
	}
	
	/**
	 * Reflects only the most recent setTableData call.
	 */
	public long getBadRows()
	{
		return badRecordsCount;
	}
}
