package com.drararix.dbhandler.redwood;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.MTKTransformDDL;
import com.drararix.core.Parser;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Table;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaData extends MTKMetaDataValidated
{
	@Override
	protected void getGrants() throws SQLException
	{
		writeLog("Getting Grants Definitions...");
		
		ResultSet rs = null;
		// Declared outside the loop, so a row that is not an OBJECT grant still sees the privilege
		// of an earlier row.
		String privilege = "";
		Hashtable<String,String> sourceToTargetSchemaMappings = MTKTransformDDL.getSourceToTargetNames();

		try
		{
			rs = getGrants.executeQuery();

			Grant grant = null;
			MigrationToolkit mtk = MigrationToolkit.getInstance();
			
			while (rs.next())
			{
				grant = new Grant();

				grant.setGrantee(rs.getString("GRANTEE"));
				grant.setObjectName(rs.getString("OBJECT_NAME"));
				grant.setObjectType(rs.getString("OBJECT_TYPE"));
				
				// Rows are either role grants or object grants
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("ROLE"))
					grant.setPrivilegeType(Grant.PRIV_TYPE.ROLE);
				
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("OBJECT"))
				{
					grant.setGrantable(rs.getString("GRANTABLE").equalsIgnoreCase("yes"));
					String owner = rs.getString("OWNER");
					String targetOwnerName = owner;
					
					// An owner that is not case sensitive and whose mapped target name is just its
					// lowercase form keeps its source name. Otherwise the mapped target name is
					// used.
					if(owner != null && isCaseSensitive(owner, MTKConstants.ObjectTypes.USER) == false && 
					   sourceToTargetSchemaMappings.get(owner).equals(owner.toLowerCase()))
						targetOwnerName = owner;
					else if(owner != null)
						targetOwnerName = sourceToTargetSchemaMappings.get(owner);

					grant.setOwner(owner != null ? targetOwnerName : null);
					
					grant.setGrantor(rs.getString("GRANTOR"));
					grant.setPrivilege(rs.getString("PRIVILEGE"));
					
					// The trimmed privilege replaces the raw value set above. For example, SELECT
					// ANY TABLE becomes SELECT ON ALL TABLES, and ALTER ANY SEQUENCE becomes
					// UPDATE ON ALL SEQUENCES.
					privilege = rs.getString("PRIVILEGE").trim();
					if(privilege.contains("ANY TABLE"))
						privilege = privilege.replace("ANY TABLE", "ON ALL TABLES");
					else if(privilege.contains("ANY SEQUENCE"))
					{
						privilege = privilege.replace("ANY SEQUENCE", "ON ALL SEQUENCES");
						privilege = privilege.contains("ALTER") ? 
										privilege.replace("ALTER", "UPDATE") :
										privilege;
					}
					grant.setPrivilege(privilege);
				}
				schema.addGrant(grant);

				// An ON ALL privilege is repeated once per schema in the toolkit's schema list,
				// each copy owned by that schema's target name. With three schemas, one row adds
				// the original grant plus three copies.
				if(!privilege.isEmpty() && privilege.contains("ALL") && grant.getPrivilegeType() == Grant.PRIV_TYPE.OBJECT)
				{
					String[] schemas = mtk.getAllSchemaList();
					String targetOwnerName;
					for(String schemaName : schemas)
					{
						Grant grant1 = new Grant(grant);
						// add an additional grant for each user
						// we add one grant per ALL and user
						if(schemaName != null && isCaseSensitive(schemaName, MTKConstants.ObjectTypes.TABLE) == false && 
						   sourceToTargetSchemaMappings.get(schemaName).equals(schemaName.toLowerCase()))
							targetOwnerName = schemaName;
						else
							targetOwnerName = sourceToTargetSchemaMappings.get(schemaName);

						grant1.setOwner(targetOwnerName);
						schema.addGrant(grant1);
					}
				}
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	@Override
	public Column.DataType getTargetDbCompatibleDataType(Column.DataType dataType)
	{
		// JSON maps to VARCHAR only on servers with a major version below 21. Null is returned in
		// every other case.
		if(dataType == Column.DataType.JSON)
		{
			Integer majorVersion = getDBServerMajorVersion();
			if(majorVersion < 21)
				return Column.DataType.VARCHAR;
		}
		return null;
	}
	
    @Override
    public int getDBServerMajorVersion() 
    {
    	// The version is read from the driver once and cached. If the read fails, the error is
    	// logged and the field stays unset.
    	if(conn != null && dbMajorVersion == null)
    	{
	    	try 
	    	{
	    		dbMajorVersion = conn.getConnection().getMetaData().getDatabaseMajorVersion();
			} 
	    	catch (SQLException ex) 
	    	{
	            Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
	        }
    	}
    	return dbMajorVersion;
    }

    @Override
    public int getDBServerMinorVersion() 
    {
    	if(conn != null && dbMinorVersion == null)
    	{
	    	try 
	    	{
	    		dbMinorVersion = conn.getConnection().getMetaData().getDatabaseMinorVersion();
			} 
	    	catch (SQLException ex) 
	    	{
	            Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
	        }
    	}
    	return dbMinorVersion;
    }
	
	@Override
	protected void initRulesStatement(String commaSepRuleNames) throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void getRules() throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void initGroupsStatement(String commaSepGroupNames) throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void getGroups() throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	/** Returns name of the Database 
	 * 
	 * Note: Not supported for this database.
	 */
	public String getDatabaseName() 
	{		
		throw new UnsupportedOperationException("Not supported yet.");
	}

	 /**
     * Prepare statement for domains query.
     *
     * @param commaSepDomainNames comma separated domain names
     * @throws SQLException in case of any SQL error.
     */
    @Override
	protected void initDomainsStatement(String commaSepDomainNames) throws SQLException 
    {
    	throw new UnsupportedOperationException("Not supported yet.");    	
	}
    
    
    /**
     * Get table level domain, 
     * 
     * Note: Not supported for this database.
     * 
     */
    @Override
	protected void getDomains() throws SQLException {
    	throw new UnsupportedOperationException("Not supported yet."); 
	}
	
	/**
	 * Prepare statement for Custom Data Type retrieval query.
	 *
	 * @param commaSepTypes comma separated custom data type names
	 * @throws SQLException in case of any SQL error.
	 */
	@Override
	protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
    protected void getCustomDataTypes() throws SQLException
    {
		throw new UnsupportedOperationException("Not supported yet.");
    }	
	
	@Override
	protected void loadTablePrivileges(String commSepTableNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	protected void loadViewPrivileges(String commSepViewNames)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	protected void setShadowTableTriggersStateImpl(Table table, boolean enable)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException 
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/*Member variables for converting Oracle identifiers to Oracle case*/
	protected static String lastNonIdentifierWord = "";
	/**
	 * These fields are static, so every instance and every conversion shares them. Only
	 * lastNonIdentifierWord is reset at the start of a conversion.
	 */
	protected static boolean wasLastWordIndentifier = false;
	
	/**
	 * convertIdentifiersToOraCase
	 * 
	 * Uppercases the words of the text and encloses identifiers in double quotes.
	 * Quoted text, string literals and comments are kept as they are.
	 * 
	 * @param query the query to convert
	 * @param schemaObjectType the type of the object being converted
	 * @return the converted query
	 */
	protected String convertIdentifiersToOraCase(String query, MTKConstants.ObjectTypes schemaObjectType)
	{
		if (null == query || query.length() == 0)
			return query;
		boolean isTrigger = (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER);
		boolean standardConformingStrings = true;
		
		int i, j;
		char [] tokens = query.toCharArray();
		StringBuilder sb = new StringBuilder();
		// j marks the start of the pending word and i the current character; processWord emits
		// query[j, i) before any quoted text, comment or separator is copied.
		lastNonIdentifierWord = "";
		//Scan the text, splitting it into words and keeping quoted text and comments unchanged
		for (j=0, i = 0; i < tokens.length; i++) 
		{
			char token = tokens[i];
			
			switch (token) 
			{
				case '\'':
					processWord(query, sb, i, j, schemaObjectType);
					j = i;	
					i = Parser.parseSingleQuotes(tokens, i, standardConformingStrings);
					//Add the string literal back
					if (i > j) 
					{
						// Text from the opening quote through index i is copied unchanged, and
						// scanning resumes after it.
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					
					break;
					
				case '\"':
					processWord(query, sb, i, j, schemaObjectType);
					j = i;
					i = Parser.parseDoubleQuotes(tokens, i);
					//Add the double quoted string back
					if (i > j) {
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					
					break;
				
				case '/':	/*Comments*/
						processWord(query, sb, i, j, schemaObjectType);
						j = i;
						i = Parser.parseBlockComment(tokens, i);
						//Add the block comment back
						if (i > j) 
						{
							sb.append(query.substring(j, i + 1));
							j = i + 1;
						}				
					
					break;
					
				case '-':	/*Comments*/
						// Only "--" starts a line comment. A single '-' ends the current word and
						// is copied as it is.
						if(i + 1 < tokens.length && tokens[i+1] == token)
						{
							processWord(query, sb, i, j, schemaObjectType);
							j = i;
							
							i = Parser.parseLineComment(tokens, i);
							
							//Add the line comment back
							if (i > j) 
							{
								sb.append(query.substring(j, i + 1));
								j = i + 1;
							}	
						}
						else
						{
							processWord(query, sb, i, j, schemaObjectType);
							sb.append(token);
							j = i + 1;
						}
					
					break;
					
				default:
					
					if(Character.isWhitespace(token))
					{
						//This is the next non whitespace word
						processWord(query, sb, i, j, schemaObjectType);
						sb.append(token);
						j = i + 1;
					} 
					else //We have a non whitespace character
					{
						if(!Character.isLetterOrDigit(token))
						{
							// In a trigger, a dot clears the identifier flag, so the word after
							// the dot is judged as if no identifier preceded it.
							if(isTrigger && token == '.')
								//reset if last word
								wasLastWordIndentifier = false;
							
							// A non-alphanumeric character is tentatively added to the word. If
							// the word is still a valid identifier with it, j stays put and the
							// word keeps growing, so the character is emitted later as part of
							// that word.
							String word = query.substring(j, i + 1).toUpperCase();
							
							// A word that stays a valid identifier with this character keeps growing;
							// procedures and functions also need a valid PL/SQL object identifier.
							if(!Utility.isValidOracleIdentifier(word))
							{
								//This is the end of the non identifier word
								processWord(query, sb, i, j, schemaObjectType);
								sb.append(token);
								j = i + 1;
							}
							else 
							{
								if(((schemaObjectType == MTKConstants.ObjectTypes.FUNCTION) || (schemaObjectType == MTKConstants.ObjectTypes.PROCEDURE)))
								{
									if((Utility.isValidOracleIdentifierForPLSQLObjects(word) == false))
									{
										processWord(query, sb, i, j, schemaObjectType);
										sb.append(token);
										j = i + 1;
									}
								}
							}
						}
					}
			}
		

		}
		//Now we have to cover the case where there are no more non words as we read the entire input
		processWord(query, sb, i, j, schemaObjectType);
		return sb.toString();
	}

	private void processWord(String query, StringBuilder sb, int i, int j, MTKConstants.ObjectTypes schemaObjectType) 
	{
		
		// Does nothing when the pending word is empty (i == j), which happens when separators
		// follow each other.
		if(i > j)
		{
			boolean identifierFound = false;
			String word = query.substring(j, i).toUpperCase();
			if(Utility.isOraSQLReservedWords(word) == true ||
			   Utility.isOraPLSQLKeywords(word))
			{
				sb.append(word);
			} else if((schemaObjectType==MTKConstants.ObjectTypes.FUNCTION 
						|| schemaObjectType==MTKConstants.ObjectTypes.PROCEDURE) 
					&& Utility.isOraPLSQLKeywords(word)) 
			{	
				sb.append(word);
			} else if(Utility.isNumeric(word) == true ) 
			{
				sb.append(word);
			}else if (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER) {				
				processTriggerHeader(word, sb);
				return;
			}else if (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER_BODY) {				
				processTriggerBody(word, sb);
				return;
			}		
			else if ("OF".equals(lastNonIdentifierWord) &&
					("XMLTYPE".equals(word)
					|| (wasLastWordIndentifier && "UNDER".equals(word))) ) {
				sb.append(word);
			}
			else if("XMLTYPE".equals(lastNonIdentifierWord) &&
					("XMLSCHEMA".equals(word) ||
					"ELEMENT".equals(word))
					) {
				sb.append(word);
			}
			else if("XMLSCHEMA".equals(lastNonIdentifierWord) &&
					wasLastWordIndentifier && "ELEMENT".equals(word)) {
				sb.append(word);
			}
			else if (("XMLSCHEMA".equals(lastNonIdentifierWord) || "ELEMENT".equals(lastNonIdentifierWord)) &&
					wasLastWordIndentifier && ("ALLOW".equals(word) || "DISALLOW".equals(word))) {
				sb.append(word);
			}			
			else if(("ALLOW".equals(lastNonIdentifierWord) &&
					("ANYSCHEMA".equals(word) ||
					"NOSCHEMA".equals(word))
					) ) {
				sb.append(word);
			}	
			else if("DISALLOW".equals(lastNonIdentifierWord) &&
					("NOSCHEMA".equals(word))) {
				sb.append(word);
			}
			else if(("WITH".equals(lastNonIdentifierWord) &&
					("OBJECT".equals(word) ||
					"READ".equals(word))
					) ) {
				sb.append(word);
			}
			else if(("OBJECT".equals(lastNonIdentifierWord) &&
					"IDENTIFIER".equals(word))) {
				sb.append(word);
			}
			else if("READ".equals(lastNonIdentifierWord) && "ONLY".equals(word)) {
				sb.append(word);
			}
			else if("OPTION".equals(lastNonIdentifierWord) && "CONSTRAINT".equals(word)) {
				sb.append(word);
			}			
			else {
				// Anything not recognised above is treated as an identifier and emitted uppercased
				// in double quotes, for example emp becomes "EMP".
				sb.append("\"").append(word).append("\"");
				identifierFound = true;
				wasLastWordIndentifier = true;
			}
			
			// This overrides the flag set in the branches above, so the flag only reflects the
			// word just emitted. lastNonIdentifierWord changes only for unquoted words, so the
			// pair checks compare against the last keyword seen.
			wasLastWordIndentifier = identifierFound;
			if(!wasLastWordIndentifier)
				lastNonIdentifierWord = word;
			
		}
	}

	/**
	 * Appends a word of a trigger header, quoting it if it is an identifier.
	 * 
	 * @param word the uppercased word
	 * @param sb the output buffer
	 */
	private void processTriggerHeader(String word, StringBuilder sb) 
	{
		boolean identifierFound = false;
		if(Utility.isOraSQLReservedWords(word) == true)
		{
			sb.append(word);
		} else if(wasLastWordIndentifier && "AFTER".equals(word) ) {
				sb.append(word);
		} else if("FOR".equals(lastNonIdentifierWord) && "EACH".equals(word)){
				sb.append(word);
				
		} else {
			  sb.append("\"").append(word).append("\"");
			  identifierFound = true; 
			  wasLastWordIndentifier = true;
		}
			
		wasLastWordIndentifier = identifierFound;
		if(!wasLastWordIndentifier)
			lastNonIdentifierWord = word;
	}
	
	/**
	 * Appends a word of a trigger body, quoting it if it is an identifier.
	 * 
	 * @param word the uppercased word
	 * @param sb the output buffer
	 */
	private void processTriggerBody(String word, StringBuilder sb) 
	{
		boolean identifierFound = false;
		if(Utility.isOraSQLReservedWords(word) == true)
		{
			sb.append(word);
		} else if(("BEGIN".equals(word) 
				   ||  "END".equals(word) ) ) {
			sb.append(word);
				
		} else if(Utility.isNumeric(word) == true ) {
			sb.append(word);
		} else {
			  sb.append("\"").append(word).append("\"");
			  identifierFound = true; 
			  wasLastWordIndentifier = true;
		}
			
		wasLastWordIndentifier = identifierFound;
		if(!wasLastWordIndentifier)
			lastNonIdentifierWord = word;
	}
	
	/* Advanced Queuing Support Start*/	

	/**
	 * Prepare statement for advanced queue retrieval query.
	 *
	 * @param commaSepQueueNames comma separated queue names
	 * @param commaSepExcludeQueueNames comma separated names of queues to leave out
	 * @throws SQLException in case of any SQL error.
	 */
	@Override
    protected void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames) throws SQLException
	{
		/* Queues owned by the given schema, with the message type of their queue table*/
		getQueuesStr = "SELECT NAME, QUEUE_TYPE, q.QUEUE_TABLE, qt.OBJECT_TYPE, q.OWNER" +
					   " FROM ALL_QUEUES q, ALL_QUEUE_TABLES qt" +
					   " WHERE q.QUEUE_TABLE = qt.QUEUE_TABLE" +
					   " AND q.OWNER = qt.OWNER" +
					   " AND q.OWNER = ? ";
		
		if (commaSepQueueNames != null)
		{
			// The names are inserted into the SQL text directly, so both lists must already be
			// comma separated SQL literals, for example 'Q1','Q2'.
			getQueuesStr += " AND NAME IN (" + commaSepQueueNames + ")";
		}
		
		if (commaSepExcludeQueueNames != null)
		{
			getQueuesStr += " AND NAME NOT IN (" + commaSepExcludeQueueNames + ") ";
		}
		
		getQueues = conn.getConnection().prepareStatement(getQueuesStr);
	}

    /**
     * Load the advanced queue details for a particular schema
     */
    @Override
    protected void getQueues() throws SQLException
    {
        writeLog("Getting Advanced Queues...");
        ResultSet rs = null;
        try
        {
        	// The statement is closed and cleared after each run, so a later call prepares it
        	// again from getQueuesStr.
        	if (getQueues == null)
        	{
        		getQueues = conn.getConnection().prepareStatement(getQueuesStr);
        	}
        	getQueues.setString(1, schema.getName());
            rs = getQueues.executeQuery();
            while(rs.next())
            {
            	AdvancedQueue queue = new AdvancedQueue();

            	String queueType = rs.getString("QUEUE_TYPE");
            	// Exception queues are skipped
        		if(queueType.equals("EXCEPTION_QUEUE"))
        		{
        			continue;
        		}
        		queue.setQueueType(queueType);
            	queue.setQueueName(rs.getString("NAME"));
            	queue.setQueueTable(rs.getString("QUEUE_TABLE"));
            	queue.setQueueMessageType(rs.getString("OBJECT_TYPE"));
            	queue.setOwner(rs.getString("OWNER"));
            	schema.addQueueList(queue);
            }
            // On success, the result set and statement are closed here. The finally block closes
            // only what is still open after an exception.
            rs.close();
			rs = null;
			getQueues.close();
			getQueues = null;
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
			if(getQueues != null)
			{
				MTKConnection.closeStatement(getQueues);
				getQueues = null;
			}
        }
    }
    
    protected void initRetrieveParametersDataTypesStatement() throws SQLException
    {
    	// ARGUMENT_NAME IS NOT NULL leaves out a function's return value. ORDER BY POSITION keeps
    	// the declared parameter order.
    	getParameterDataTypesStr = "SELECT DATA_TYPE, TYPE_NAME, TYPE_OWNER FROM ALL_ARGUMENTS WHERE OWNER = ? AND OBJECT_NAME = ? AND ARGUMENT_NAME IS NOT NULL ORDER BY POSITION";
    	getParameterDataTypes = conn.getConnection().prepareStatement(getParameterDataTypesStr);
    }
    
    /**
     * Find the parameters data type for each stored program.
     * 
     */    
    @Override
    public void retrieveParametersDataTypes(String schemaName, List<String> objectNames, MTKConstants.ObjectTypes objectType) throws SQLException 
    { 
    	// The statement is prepared once per call and reused for every object name. Only each
    	// result set is closed per name.
    	initRetrieveParametersDataTypesStatement();
    	
    	ResultSet rs = null;
    	
    	for(String objName : objectNames) 
        {
    		StringBuilder parametersDataType = new StringBuilder();
    		try
    		{
	    		getParameterDataTypes.setString(1, schemaName);
	    		getParameterDataTypes.setString(2, objName);
	        	rs = getParameterDataTypes.executeQuery();
	
	        	while(rs.next())
	            {
	        		// Object and collection arguments are recorded as owner.type and all others by
	        		// data type, for example NUMBER,OWNER1.T_REC.
	        		if ("OBJECT".equalsIgnoreCase(rs.getString("DATA_TYPE")) || "TABLE".equalsIgnoreCase(rs.getString("DATA_TYPE")))
	        			parametersDataType.append(rs.getString("TYPE_OWNER") + "." + rs.getString("TYPE_NAME") + ",");
	        		else
	        			parametersDataType.append(rs.getString("DATA_TYPE") + ",");
	            }	        	
				// Only non-empty lists are stored. The trailing comma is removed first, and
				// programs without named arguments get no entry.
				if(parametersDataType.toString().isEmpty() == false && parametersDataType.toString().contains(","))
				{
					parametersDataType.deleteCharAt(parametersDataType.lastIndexOf(","));
					if(objectType == MTKConstants.ObjectTypes.PROCEDURE)
						Procedure.getProcedureParameterList().put(Utility.getDBObjectName(objName, MTKConstants.ObjectTypes.TYPE), parametersDataType.toString());
					else if (objectType == MTKConstants.ObjectTypes.FUNCTION)
						Function.getFunctionParameterList().put(Utility.getDBObjectName(objName, MTKConstants.ObjectTypes.TYPE), parametersDataType.toString());
				}
    		}
    		finally
    		{
    			MTKConnection.closeResultSet(rs);
    		}
        }
    }
    
    @Override
	protected void loadSchemaPrivileges() 
    {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }
	
    /* Advanced Queuing Support End*/
    
    /**
	 * This method breaks the input array into comma separated lists
	 * of at most 999 names each, for use in "IN" clauses.
	 * 
	 * @param schemaObjectNames Input array of object names
	 * @return Array of Comma Separated object names
	 */
    protected String[] splitListInToOraMaxExpressionLists(String[] schemaObjectNames)
    {
    	// Stays null when the input is null or empty, so callers get null rather than an empty
    	// array.
    	String[] commaSepObjectArray = null;
    	
    	if(schemaObjectNames != null && schemaObjectNames.length > 0)
    	{
	    	int numberOfObjects = schemaObjectNames.length;
	    	// Chunks hold at most 999 names each, the largest list an Oracle IN clause accepts.
	    	// For example, 2000 names give 2000 / 999 = 2 full chunks plus a remainder of 2, so
	    	// three chunks of 999, 999 and 2 names.
	    	int objectArraySize = numberOfObjects / 999;
	    	if((numberOfObjects - objectArraySize * 999) > 0)
	    		objectArraySize++;
	    	
	    	commaSepObjectArray = new String[objectArraySize];
	    	
	    	int index = 0;
	    	int count = 0;
	    	StringBuilder commaSepObjectList = new StringBuilder();
	
	    	for (String schemaObjectName : schemaObjectNames)
	    	{
	    		if (count > 0)
	    		{
	    			commaSepObjectList.append(",");
	    		}
	    		commaSepObjectList.append(Utility.removeEnclosingQuotes(schemaObjectName));
	    		count ++;
	    		if(count == 999)
	    		{
	    			commaSepObjectArray[index] = commaSepObjectList.toString();
	    			commaSepObjectList.setLength(0);
	    			index++;
	    			count = 0;
	    		}
	    	}
	    	// Flushes the last partial chunk; when the count is an exact multiple of 999 it was
	    	// already stored inside the loop.
	    	if(count > 0)
	    	{
	    		commaSepObjectArray[index] = commaSepObjectList.toString();
	    	}
    	} 
    	
    	return commaSepObjectArray;
    }
    
    @Override
    public void loadDatabaseReservedKeywords() throws SQLException
    {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }
}
