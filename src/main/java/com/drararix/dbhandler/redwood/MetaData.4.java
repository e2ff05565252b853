package com.drararix.dbhandler.redwood;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.MTKTransformDDL;
import com.drararix.commons.db.DBUtils;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.InvalidObject;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.View;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class MetaData extends MTKMetaDataValidated
{


	/**
	 * Rewrites the object name in the given PL/SQL source in Oracle casing and
	 * terminates the source with "END <name>;".
	 */
	private String convertPLSQLObjectToOraCase(String objName, String sql, MTKConstants.ObjectTypes objectType)
	{
		String newSQL = sql;
		String header = ""; //Header to be converted to oracle case
		String newObjectName = ""; //Local var to hold updated object Name to hold oracle casing Name.
		// Look out for package, procedure or function header
		//Use MTKTransformDDL to get the function/procedure header
		if(objectType == MTKConstants.ObjectTypes.PROCEDURE)
		{
			header = MTKTransformDDL.getProcedureHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.PROCEDURE);

			if (header.contains("(") && header.contains(")"))
			{
				header =  header.substring(0,header.indexOf("("));
			}
		}
		else if (objectType == MTKConstants.ObjectTypes.FUNCTION)
		{
			header = MTKTransformDDL.getFunctionHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.FUNCTION);

			if (header.contains("(") && header.contains(")"))
			{
				header =  header.substring(0,header.indexOf("("));
			}
		}
		else if (objectType == MTKConstants.ObjectTypes.PACKAGE)
		{
			header = MTKTransformDDL.getPackageHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.PACKAGE);
			// Header and body sources share this path. Dropping BODY turns "PACKAGE BODY x" into
			// "PACKAGE x", so both yield the same name.
			header = (header.replaceFirst("(?i)BODY", "")).trim();
		}

		// Removes the object-type keyword, such as FUNCTION or PACKAGE, so only the name is left.
		// For procedures and functions the parameter list was already cut off at the first "(".
		newObjectName = header.replaceFirst("(?i)"+objectType.toString(), "").trim();

		boolean isObjectNameCaseSensitive = Utility.isCaseSensitive(objName,
				MigrationToolkit.getInstance().getSourceDBType(), false, objectType);

		//Remove all quotes if it is added
		if(newSQL.contains("\""+objName+"\""))
		{
			newObjectName = Utility.removeEnclosingQuotes(newObjectName);
		}

		// Only the first case-insensitive occurrence of objName is replaced, which is the one in
		// the header. Later uses of the name in the body keep their source casing.
		newSQL = Utility.replaceFirst(newSQL, "(?i)"+objName, newObjectName).trim();
		//Check for case sensitivity
		if(isObjectNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(newObjectName))
			newObjectName = "\"" + newObjectName + "\"";

		// Trims everything after the last END keyword, which drops any label written after it, and
		// appends the new name instead. "\nEND" is tried first and " END" is the fallback. The +4
		// keeps the four characters of the match, so "...\nEND foo;" becomes "...\nEND" followed
		// by " FOO;\n" when the new name is FOO.
		int lastEnd = StringUtils.lastIndexOfIgnoreCase(newSQL,"\nEND");
		lastEnd = lastEnd > 0  ? lastEnd : StringUtils.lastIndexOfIgnoreCase(newSQL," END");
		newSQL=newSQL.substring(0,(lastEnd+4));
		newSQL = newSQL +" " + newObjectName + ";\n";

		return newSQL;
	}


	/**
	 * Gets all Function definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getFunctions() throws SQLException
	{
		writeLog("Getting Function Definitions");

		ResultSet rs = null;

		String lastFuncName = "";
		StringBuilder sb = new StringBuilder();

		try
		{
			getProcs.setString(1, schema.getName());
			getProcs.setString(2, "FUNCTION");
			rs = getProcs.executeQuery();

			Function func = null;
			while(rs.next())
			{
				String funcName = rs.getString("name");	//Function name

				// Recycled rows are skipped before the name comparison, so they neither start nor
				// close a group.
				if(funcName.startsWith("BIN$")) //Recycled object name
					continue;

				// Source rows arrive one line per row. Consecutive rows with the same name are
				// concatenated, so grouping depends on the query returning each function's rows
				// together. A change of name closes the previous function.
				if(lastFuncName.compareTo(funcName) != 0)
				{
					//Add earlier function to schema object
					//All the text of the src code of the function as been retrieved
					if(func != null)
					{
						if(MigrationToolkit.isUseOraCase())
						{
							String newFuncText=convertPLSQLObjectToOraCase(func.getName(), sb.toString(), MTKConstants.ObjectTypes.FUNCTION);
							func.setSQL(newFuncText);
						}
						else
						{
							func.setSQL(sb.toString());
						}
						schema.addFunction(func);
						sb = new StringBuilder();
					}

					func = new Function(funcName, getSchema().getName());
					lastFuncName = funcName;
				}

				if (func != null)
				{
					String funcText = rs.getString("text");
					// The case filter is applied to each source line, while the Oracle-case
					// rewrite below works on the whole concatenated text.
					funcText=filterCaseSensitive(funcText);
					sb.append(funcText);	//Contains source code of the function
				}
			}

			// The last function has no following name change, so it is flushed here after the
			// loop. With no rows, func stays null and nothing is added.
			if (func != null)
			{
				if(MigrationToolkit.isUseOraCase())
				{
					String newFuncText=convertPLSQLObjectToOraCase(func.getName(), sb.toString(), MTKConstants.ObjectTypes.FUNCTION);
					func.setSQL(newFuncText);
				}
				else
				{
					func.setSQL(sb.toString());
				}
				schema.addFunction(func);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}


	/**
	 * Gets all View definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getViews() throws SQLException
	{
		getNormalViews();
		getMaterializedViews();
	}


	private void getNormalViews() throws SQLException
	{
		writeLog("Getting View Definitions...");

		ResultSet rs = null;
		String viewSource = null;
		try
		{
			getViews.setQueryParameters(() -> {
								getViews.getPs().setString(1, schema.getName());
								getViews.getPs().setString(2, schema.getName());
			});

			rs = getViews.executeQuery();

			while(rs.next())
			{
				String viewName = rs.getString("view_name");
				String viewNameCopy = viewName;

				if(viewName.startsWith("BIN$") || viewName.startsWith("AQ$")) //Recycled or queue object name
					continue;

				viewSource = rs.getString("text");

				boolean isTableCaseSensitive = isCaseSensitive(viewName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleTableName = Utility.isValidOracleIdentifier(viewName);

				// The table lookup uses the raw name, so it must happen before the name is quoted
				// below.
				Table viewTable = getTable(viewName);

				// The name is quoted when it is case sensitive or is not a plain Oracle
				// identifier.
				if(isTableCaseSensitive || !isSimpleTableName)
					viewName = "\"" + viewName + "\"";

				View view = new View(viewName, getSchema().getName(), targetSchemaName);

				// When a table of the same name is known, its columns become the view's alias
				// list. Quotes around columns that are not case sensitive are removed from the
				// view text.
				if(viewTable != null)
				{
					StringBuilder viewColumnList = new StringBuilder();
					for(int i = 0; i < viewTable.getColumns().size(); i++)
					{
						Column viewTableCol = viewTable.getColumns().get(i);

						if(i > 0)
							viewColumnList.append(",");

						viewColumnList.append(viewTableCol.getName());

						//Drop the quotes around columns that are not case sensitive
						if(!viewTableCol.isCaseSensitive())
						{
							viewSource = viewSource.replaceAll("\"" + viewTableCol.getName() + "\"", viewTableCol.getName());
						}
					}

					view.setColumnAliasList(viewColumnList.toString());
				}

				// The Oracle-case rewrite and the case-sensitivity filter are alternatives; only
				// one is applied to the view text.
				if(MigrationToolkit.isUseOraCase())
				{
					viewSource = convertIdentifiersToOraCase(viewSource, MTKConstants.ObjectTypes.VIEW);
				}
				else
				{
					viewSource = filterCaseSensitive(viewSource);
				}

				view.setSQL(viewSource);
				schema.addView(view);
			}	//While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}

	}	//getNormalViews Ends

	
	private void getMaterializedViews() throws SQLException
	{
		writeLog("Getting Materialized View Definitions...");

		ResultSet rs = null;

		try
		{
			getMaterializedViews.setString(1, schema.getName());
			getMaterializedViews.setString(2, schema.getName());
			rs = getMaterializedViews.executeQuery();

			while(rs.next())
			{
				String mviewName = rs.getString("mview_name");		
				boolean isViewCaseSensitive = isCaseSensitive(mviewName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleViewName = Utility.isValidOracleIdentifier(mviewName);
				
				if(isViewCaseSensitive || !isSimpleViewName)
					mviewName = "\"" + mviewName + "\"";
				
				MaterializedView materializedView = new MaterializedView(mviewName, getSchema().getName(), targetSchemaName);
				
				materializedView.setBuildMode(rs.getString("build_mode"));
				materializedView.setRefreshMethod(rs.getString("refresh_method"));
				materializedView.setRefreshMode(rs.getString("refresh_mode"));
				materializedView.setRewriteEnable(rs.getString("rewrite_enabled"));
				String sql = rs.getString("query");
				sql=filterCaseSensitive(sql);
				// The source schema prefix is rewritten only when the target schema differs
				// ignoring case. Only the upper-case form "SCHEMA." is matched in the query text.
				if (!(schema.getName().equalsIgnoreCase(targetSchemaName)))
				{
					sql = sql.replace(schema.getName().toUpperCase()+".", targetSchemaName+".");
				}
				materializedView.setSQL(sql);
				schema.addMaterializedView(materializedView);
			}	//While Ends

		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets list of all invalid objects from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getInvalidObjects() throws SQLException
	{
		writeLog("Getting all Invalid Objects");

		ResultSet rs = null;
		
		try
		{
			getInvalidObjects.setString(1, schema.getName());
			getInvalidObjects.setString(2, schema.getName());
			rs = getInvalidObjects.executeQuery();

			while(rs.next())
			{
				InvalidObject io = new InvalidObject(getSchema().getName());
				
				io.setName(rs.getString("object_name"));
				io.setType(rs.getString("object_type"));
				
				schema.addInvalidObjects(io);
			} // While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Public Synonym definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getPublicSynonyms() throws SQLException
	{
		writeLog("Getting Public Synonym Definitions");

		ResultSet rs = null;
		
		try
		{
			getSynonyms.setString(1, schema.getName());
			getSynonyms.setString(2, schema.getName());
			getSynonyms.setString(3, schema.getName());
			getSynonyms.setString(4, schema.getName());
			rs = getSynonyms.executeQuery();

			while(rs.next())
			{
				Synonym ps = new Synonym(getSchema().getName());
				
				String synName = rs.getString("synonym_name");
				if(isCaseSensitive(synName, MTKConstants.ObjectTypes.TABLE))
				{
					synName = "\"" + synName + "\"";
				}
				
				ps.setSynname(synName);
				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				String tableName = rs.getString("table_name");
				// The table name is quoted before the "@link" suffix is added, so the quotes cover
				// the name only.
				if(isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
				{
					tableName = ("\"" + tableName + "\"");
				}
				
				// For a remote synonym, the link is cut at its first dot and appended after "@".
				// For example, table TAB with link LNK.X gives "TAB@LNK". A null link means a
				// local object.
				if(ps.getDblink() != null)
				{
					ps.setSynobjname(tableName + "@" + (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0, ps.getDblink().indexOf(".")) : ps.getDblink()));
				}
				else
				{
					ps.setSynobjname(tableName);
				}
	
				schema.addSynonym(ps);
			}	//While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	
	/**
	 * Gets all public synonym definitions from source DB into the current schema object
	 * @throws SQLException
	 */
	@Override
	protected void getAllPublicSynonyms() throws SQLException
	{
		writeLog("Getting all public synonym definitions...");
		ResultSet rs = null;
		
		try
		{
			getAllPublicSynonyms.setString(1, schema.getName());
			rs = getAllPublicSynonyms.executeQuery();
	
			// Names are stored exactly as returned here; no case-sensitivity quoting is applied.
			while(rs.next())
			{
				Synonym ps = new Synonym(getSchema().getName());
				ps.setSynname(rs.getString("synonym_name"));
				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				if(ps.getDblink() != null)
				{
					ps.setSynobjname(rs.getString("table_name") + "@" + (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0, ps.getDblink().indexOf(".")) : ps.getDblink()));
				}
				else
				{
					ps.setSynobjname(rs.getString("table_name"));
				}
	
				schema.addSynonym(ps);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	
	/**
	 * Gets all Grants from source DB for the given users and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	public void getAllGrants (String[] prmCommaSepUserNamesArray) throws SQLException
	{
		// User names are normalized before the grant statement is built. The statement must be
		// initialized before getGrants runs it.
		String[] commaSeparatedUserNamesArray = Utility.getCommaSepObjectNamesOra(prmCommaSepUserNamesArray);
		initGrantStatement(commaSeparatedUserNamesArray);
		getGrants();
	}
		
	/*
	 * Fetches all private synonyms and adds them to the schema.
	 */
	@Override
	protected void getAllPrivateSynonyms() throws SQLException
	{
		writeLog("Getting all private synonym definitions...");
		ResultSet rs = null;
		
		try
		{
			getAllPrivateSynonyms.setString(1, schema.getName());
			getAllPrivateSynonyms.setString(2, schema.getName());
			getAllPrivateSynonyms.setString(3, schema.getName());
			rs = getAllPrivateSynonyms.executeQuery();
	
			String tableName, synName;
			while(rs.next())
			{
				Synonym ps = new Synonym(getSchema().getName());
				
				synName=rs.getString("synonym_name");
				// Only the synonym name is quoted here; table_name is used as returned.
				if(isCaseSensitive(synName, MTKConstants.ObjectTypes.TABLE))
				{
					synName = ("\"" + synName + "\"");
				}
				
				ps.setSynname(synName);
				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				tableName=rs.getString("table_name");
				if(ps.getDblink() != null)
				{
					ps.setSynobjname(tableName + "@" + (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0, ps.getDblink().indexOf(".")) : ps.getDblink()));
				}
				else
				{
					ps.setSynobjname(tableName);
				}
	
				schema.addSynonym(ps);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	/**
	 * Gets all Trigger definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */

	@Override
	protected void getTriggers() throws SQLException
	{
		writeLog("Getting Trigger Definitions");
	
		ResultSet rs = null;
		
		try
		{
			getTriggers.setQueryParameters(() -> {
					getTriggers.getPs().setString(1, schema.getName());
			});
			rs = getTriggers.executeQuery();
	
			while(rs.next())
			{
				if(rs.getString("trigger_name").startsWith("BIN$"))
					continue;
		
				String triggerName = rs.getString("trigger_name");
				
				boolean isTrigCaseSensitive = isCaseSensitive(triggerName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleTrigName = Utility.isValidOracleIdentifier(triggerName);
					
				if(isTrigCaseSensitive ||  !isSimpleTrigName)
					triggerName = "\"" + triggerName + "\"";
				
				Trigger trigger = new Trigger(triggerName);
				String trigger_body = rs.getString("trigger_body");
				
				Table table = null;
				String tableName = rs.getString("table_name");
				if (tableName != null) {
					// The trigger's table is looked up only when table_name is not null. Otherwise
					// the trigger is recorded with a null table.
					table = getTable(tableName);	//table on which the trigger is defined
				}
		
				trigger.setDetails(table, rs.getString("trigger_type"), rs.getString("triggering_event"));
				String triggerOwner = rs.getString("OWNER");
				trigger.setOwnerName(triggerOwner);
				trigger.setTableOwnerName(rs.getString("TABLE_OWNER"));
		
				String triggerDescription = rs.getString("description");
		
				// The Oracle-case rewrite runs before the owner prefix is stripped. This is why a
				// lower-case owner prefix is also checked below.
				if(MigrationToolkit.isUseOraCase())
				{
					triggerDescription = convertIdentifiersToOraCase(triggerDescription, MTKConstants.ObjectTypes.TRIGGER);
				}
				
				//Remove owner name from description
				
				if(triggerDescription != null && !triggerDescription.isEmpty() && triggerOwner != null)
				{
					// The owner prefix is tried in three forms, in this order: exact, lower case,
					// then quoted. Only the first form that matches is removed, and only its first
					// occurrence.
					if (triggerDescription.trim().startsWith(triggerOwner + "."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, triggerOwner + ".", "");
					}
					else if (triggerDescription.trim().startsWith(triggerOwner.toLowerCase() + "."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, triggerOwner.toLowerCase() + ".", "");
					}
					else if(triggerDescription.trim().startsWith("\"" + triggerOwner + "\"."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, "\"" + triggerOwner + "\".", "");
					}
				}
				
				/* If the object is not case sensitive, remove double-quotes from trigger name and table name */
				if(!MigrationToolkit.isUseOraCase())
				{

					if(triggerDescription.contains("\"" + triggerName + "\"") && !isCaseSensitive(triggerName, MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + triggerName + "\"", triggerName);
					}
	
					if(triggerDescription.contains("\"" + tableName + "\"") && !isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + tableName + "\"", tableName);
					}
	
					if(table != null && triggerDescription.contains("\"" + table.getSchema() + "\"") && !isCaseSensitive(table.getSchema(), MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + table.getSchema() + "\"", table.getSchema());
					}
				}	
				
				trigger.setDescription(triggerDescription);
				trigger.setBody(trigger_body);
			
				String whenClause = rs.getString("when_clause");
			
				// A blank WHEN clause is treated as no WHEN clause.
				if(whenClause != null && !whenClause.trim().equals(""))
				{
					trigger.setWhenClause(true);
					trigger.setWhenClauseDef(whenClause);
				}
		
				//Add this trigger to schema
				if(isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
				{
					tableName = DBUtils.quoteIdentifier(tableName);
				}
				schema.addTableTrigger(tableName, trigger);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Sequence definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getSequences() throws SQLException
	{
		writeLog("Getting Sequence Definitions");

		ResultSet rs = null;
		
		try
		{
			getSequences.setString(1, schema.getName());
			rs = getSequences.executeQuery();
	
			while(rs.next())
			{
				// Recycled and queue sequences are skipped before any values are read.
				if(rs.getString("sequence_name").startsWith("BIN$") || rs.getString("sequence_name").startsWith("AQ$"))
					continue; //Skip recycled and queue sequences
		
				boolean seqNameCaseSensitive = isCaseSensitive(rs.getString("sequence_name"), MTKConstants.ObjectTypes.TABLE);
				
				Sequence sequence = new Sequence(rs.getString("sequence_name"), getSchema().getName(), seqNameCaseSensitive);
				// Bounds, increment and last number are read as BigDecimal and kept as strings.
				// This keeps values that exceed the range of a long.
				sequence.setRange(rs.getBigDecimal("min_value").toString(), rs.getBigDecimal("max_value").toString());
				sequence.setIncrement(rs.getBigDecimal("increment_by").toString());
				sequence.setLastNumber(rs.getBigDecimal("last_number").toString());
				sequence.setCacheSize(rs.getLong("cache_size"));
				sequence.setCycleFlag(rs.getString("cycle_flag"));
		
				schema.addSequence(sequence);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Package definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getPackages() throws SQLException
	{
		writeLog("Getting Package Definitions");
	
		ResultSet rs = null;

		String lastPackageName = "";
		StringBuilder sbPackageHeader = new StringBuilder();
		StringBuilder sbPackageBody = new StringBuilder();

		try
		{
			getPackages.setString(1, schema.getName());
			rs = getPackages.executeQuery();

			com.drararix.schema.metadata.Package pack = null;

			while(rs.next())
			{
				String pkgName = rs.getString("name");	//Package name
				if(pkgName.startsWith("BIN$")) //Recycled object name
					continue;

				// Same grouping as in getFunctions. One package's rows carry both spec and body
				// text, and the type column splits them into separate buffers.
				if(lastPackageName.compareTo(pkgName) != 0)
				{
					//Add earlier package to schema object
					//All the text of the src code of the package has been retrieved
					if(pack != null) 
					{
						
						if(MigrationToolkit.isUseOraCase())
						{
							String newPackageHeader = "";
							String newPackageBody = "";
							// An empty spec or body stays an empty string instead of being passed
							// to the rewrite. The rewrite needs a header and an END to work on.
							if(!sbPackageHeader.toString().isEmpty())
							{
								newPackageHeader = convertPLSQLObjectToOraCase(pack.getName(), sbPackageHeader.toString(), MTKConstants.ObjectTypes.PACKAGE);
							}
							pack.setHeaderSQL(newPackageHeader);

							if(!sbPackageBody.toString().isEmpty())
							{
								newPackageBody = convertPLSQLObjectToOraCase(pack.getName(), sbPackageBody.toString(), MTKConstants.ObjectTypes.PACKAGE);
							}
							pack.setBodySQL(newPackageBody);
						}
						else
						{
							pack.setHeaderSQL(sbPackageHeader.toString());
							pack.setBodySQL(sbPackageBody.toString());
						}
						schema.addPackage(pack);
						sbPackageHeader = new StringBuilder();
						sbPackageBody = new StringBuilder();
					}

					pack = new com.drararix.schema.metadata.Package(pkgName, getSchema().getName());
					lastPackageName = pkgName;
				}

				if(pack != null)
				{
					String pkgText = rs.getString("text");
					pkgText = filterCaseSensitive(pkgText);
					if(rs.getString("type").compareToIgnoreCase("PACKAGE BODY") == 0)
						sbPackageBody.append(pkgText);
					else
						sbPackageHeader.append(pkgText);
				}
			}
			
			// Flushes the last package, which no later name change would close.
			if(pack != null) 
			{
				if(MigrationToolkit.isUseOraCase())
				{
					String newPackageHeader = "";
					String newPackageBody = "";

					if(!sbPackageHeader.toString().isEmpty())
					{
						newPackageHeader = convertPLSQLObjectToOraCase(pack.getName(), sbPackageHeader.toString(), MTKConstants.ObjectTypes.PACKAGE);
					}
					pack.setHeaderSQL(newPackageHeader);

					if(!sbPackageBody.toString().isEmpty())
					{
						newPackageBody = convertPLSQLObjectToOraCase(pack.getName(), sbPackageBody.toString(), MTKConstants.ObjectTypes.PACKAGE);
					}

					pack.setBodySQL(newPackageBody);
				}
				else
				{
					pack.setHeaderSQL(sbPackageHeader.toString());
					pack.setBodySQL(sbPackageBody.toString());
				}
				
				schema.addPackage(pack);

			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	/**
	 * Gets metadata for Constraints for all tables in the current schema
	 * @param uniqueAndPkOnly If set to true, only unique and primary key constraints are retrieved
	 *                        otherwise all constraints are retrieved
	 * @throws SQLException
	 */
	@Override
	protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException
	{
		// All four placeholders take the schema name. Parameters are bound through the callback,
		// and super.getConstraints runs the query.
		getConstraints.setQueryParameters(() -> {
							getConstraints.getPs().setString(1, schema.getName());
			getConstraints.getPs().setString(2, schema.getName());
			getConstraints.getPs().setString(3, schema.getName());
			getConstraints.getPs().setString(4, schema.getName());
		});
		super.getConstraints(uniqueAndPkOnly);
	}
	
	/**
	 * Gets metadata for Constraints for all tables in the current schema
	 * @throws SQLException
	 */
	@Override
	protected void getConstraintsAsTargetDB() throws SQLException
	{
		getConstraintsAsTargetDB.setQueryParameters(() -> {
						getConstraintsAsTargetDB.getPs().setString(1, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(2, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(3, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(4, schema.getName());
		});
		super.getConstraintsAsTargetDB();
	}

	/**
	 * Sets the Prepared statement params for execution of getConstraintColumns query
	 * @param constraint The constraint for whose columns are to be determined
	 * @throws SQLException
	 */
	@Override
	protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException
	{
		// Parameter order is schema name first, then constraint name.
		getConstraintColumns.setQueryParameters(() -> {
							getConstraintColumns.getPs().setString(1, schema.getName());
			getConstraintColumns.getPs().setString(2, constraint.getName());
		});
	}

}
