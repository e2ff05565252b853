package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DBLink;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.ProfileList;
import com.drararix.schema.metadata.ProfileResource;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The worker class responsible for getting database metadata and storing the objects
 * in the schema.
**/
public class MetaData extends MTKMetaDataValidated
{
    /**
     * Set from the migrated schema name in initProfileStatement.
     */
    String defaultUser = null;

    @Override
    public void enableTableConstsAndIndexes(Table table) throws MTKException 
    {

        enableTableConsts(table);
        enableTableIndexesDefs(table);
    }
    
    /**
     * Drops the constraints of a given table, except the system generated NOT NULL checks.
     *
     * @param table the table whose constraints are dropped
     */
    protected void dropTableConsts(Table table) throws MTKException
    {
    	try
        {
	      
	        // Cleared before and after use, so the list holds only this table's constraints and
	        // nothing carries over to the next call.
	        schema.clearConstraintsList();
	        String tableName= Utility.removeEnclosingQuotes(table.getORACompatibleName());
	        
	        // Generate the Constraint meta information from our current database connection.
	        getConstraints("'" + tableName + "'", false);
	        // The lookup above takes the bare name as a string literal, while the DDL needs the
	        // quoted identifier. Quoting therefore has to come after the lookup.
	        if(isCaseSensitive(tableName,MTKConstants.ObjectTypes.TABLE))
	            tableName ="\"" + tableName + "\"";
	            
		    for (int i = 0; i < schema.getConstraints().size(); i++)
		    {
		        Constraint constraint = (Constraint) schema.getConstraints().get(i);

		        // System-generated NOT NULL checks are left in place. Every other constraint on
		        // the table is dropped.
		        if(constraint.isSystemGenerated() && constraint.getSearchCondition()!= null && constraint.getSearchCondition().contains("IS NOT NULL"))
			        continue;
		        String constName = constraint.getName();
		       

		        // Constraint names are checked with the same case rule as tables.
		        if(isCaseSensitive(constName,MTKConstants.ObjectTypes.TABLE))
		            constName ="\"" + constName + "\"" ;
		        
	     	    // Set before the drop is attempted, so the flag holds even when the drop fails.
	     	    if (constraint.getType() == 'C')
	                table.setHasCheckConst(true);
	            
		        try
		        {
		            executeScriptValidated("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constName + " CASCADE");
		        }
		        catch(MTKException  me){
		        	// A failed drop never stops the loop. Only SQLState 72000 is logged as a
		        	// warning; other failures pass without a message.
		        	if(((SQLException)me.getCause()).getSQLState()!= null && ((SQLException)me.getCause()).getSQLState().equals("72000"))
		        		Logger.getLogger(MetaData.class.getName()).log(
		  	                  Level.WARNING, me.getMessage());
		        }
	
		    }
        }
        catch(SQLException se)
        {
        	// Catalog errors reach callers wrapped as MTKException.
        	throw new MTKException(se);
        }
        finally
        {
        	schema.clearConstraintsList();
        }
    }

    /**
     * Drops all of the indexes for a given table.
     *
     * @param table the table whose indexes are dropped
     */
    @Override
    public void dropTableIndexesDefs(Table table) throws MTKException
    {
    	try
    	{
    		// Cleared on entry and in finally, so the list holds only this table's indexes.
    		schema.clearIndexesList();
	        String tableName= Utility.removeEnclosingQuotes(table.getORACompatibleName());
	        
	        // Generate the Index meta information from our current database connection.
	        getIndexes("'" + tableName + "'");
	        if(isCaseSensitive(tableName,MTKConstants.ObjectTypes.TABLE))
	            tableName ="\"" + tableName + "\"";
		    for (int i = 0; i < schema.getIndexes().size(); i++)
		    {
		        Index index = (Index) schema.getIndexes().get(i);
		        String indexName = index.getName();
		      
	    		if(isCaseSensitive(indexName,MTKConstants.ObjectTypes.TABLE))
	                indexName ="\"" + indexName +  "\"";
			    
	    		// Unlike constraint drops, a failure here propagates and ends the loop.
	    		executeScriptValidated("DROP INDEX " + indexName);
		    }
    	}
    	catch(SQLException se)
        {
        	throw new MTKException(se);
        }
        finally
        {
        	schema.clearIndexesList();
        }
    }
    
    @Override
    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException
    {
        // Constraints are dropped first, and the index list is read afresh in
        // dropTableIndexesDefs. An index removed together with its constraint is therefore not
        // dropped a second time.
        dropTableConsts(table);
        dropTableIndexesDefs(table);
    }


    @Override
    public String[] getSchemas() throws SQLException
    {
    	// Built-in and service schemas left out of the schema list, written as SQL literals for
    	// the IN clause.
    	String excludes = "'ANONYMOUS','APEX_PUBLIC_USER','APEX_030200','APEX_040000','APEX_040200','APPQOSSYS','AUDSYS','CTXSYS','DMSYS','DBSNMP','DIP','DMSYS','DVF','DVSYS','EXFSYS','FLOWS_FILES','FLOWS_020100','GSMADMIN_INTERNAL','GSMCATUSER','GSMUSER','LBACSYS','MDDATA','MDSYS','MGMT_VIEW','OJVMSYS','OLAPSYS','ORDPLUGINS','ORDSYS','ORDDATA','OUTLN','ORACLE_OCM','OWBSYS','OWBYSS_AUDIT','RMAN','SI_INFORMTN_SCHEMA','SPATIAL_CSW_ADMIN_USR','SPATIAL_WFS_ADMIN_USR','SYS','SYSBACKUP','SYSDG','SYSKM','SYSTEM','SYSMAN','TSMSYS','WKPROXY','WKSYS','WK_TEST','WMSYS','XDB','XS$NULL','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN','RQSYS', 'PDBADMIN'";
    	Statement   stmt = null;
        ResultSet   rs = null;

        try 
        {
           stmt = conn.getConnection().createStatement();
           rs = stmt.executeQuery("select username from all_users where username not in (" + excludes + ") order by username");
           ArrayList<String> list = new ArrayList<String>();
           while (rs.next()) 
           {
              list.add(rs.getString(1));
           }
           // Yields an empty array when no schema remains.
           return list.toArray(new String[0]);
        } 
        finally 
        {
          MTKConnection.closeResultSet(rs);
          MTKConnection.closeStatement(stmt);
        }
     }
    /**
     * creates the prepared statement for getting database link info.
     */
    @Override
    protected void initDBLinkStatement() throws SQLException
    {
        // all_db_links shows only the links visible to the connected user.
        getDBLinksStr = "select owner, db_link, username,host from all_db_links";
        getDBLinks = dbConn.prepareStatement(getDBLinksStr);
    }
    /**
     * Load the database link definitions using the prepared statement.
     */
    @Override
    protected void getDBLinks() throws SQLException
    {
        
        writeLog("Getting DBLinks Definitions");
        ResultSet rs = null;
        try
        {
            rs = getDBLinks.executeQuery();
            while (rs.next())
            {
                DBLink dbLink = new DBLink();
    
                dbLink.setOwner(rs.getString("owner"));
                dbLink.setName(rs.getString("db_link"));
                dbLink.setUserName(rs.getString("username"));
                dbLink.setHost(rs.getString("host"));
        
                schema.addDBLink(dbLink);
            }
        }
        finally
        {
        	MTKConnection.closeResultSet(rs);
            
        }
    }
    /**
     * Load the metadata definition for each role contained in the database/schema being
     * migrated.
     *
     */
    @Override
    protected void getRoles() throws SQLException
    {

        writeLog("Getting Roles Definitions...");
        ResultSet rs = null;
        
        PreparedStatement psUserPrivs = null;
        ResultSet rsUserPrivs         = null;
        
        try
        {
        	psUserPrivs = conn.getConnection().prepareStatement(userPrivQuery);
            rs = getRoles.executeQuery();
            Role role = null;
            while (rs.next())
            {
                role = new Role();
                String roleName = rs.getString("role");
               
                role.setRoleName(roleName);
                
                // Quotes the name when it is case sensitive or the Oracle case is kept. Names
                // already in double quotes are left alone so they are never quoted twice.
                boolean isCaseSensitive = Utility.isCaseSensitive(role.getName(),MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE);
                if (isCaseSensitive || MigrationToolkit.isUseOraCase())
                {
                    String roleName1 = role.getName();
                    if(!Utility.isDoubleQuoteEnclosed(roleName1))
                    {
                    	roleName1 = "\"" + roleName1 +  "\"";
                    	role.setRoleName(roleName1);
                    }
                }
                String passwordRequired = rs.getString("password_required");
                // A null value leaves the role's password flag at its default.
                if (passwordRequired != null)
                {
                    if (passwordRequired.equalsIgnoreCase("yes"))
                    {
                        role.setPasswordRequired(true);
                    }
                    else
                    {
                        role.setPasswordRequired(false);
                    }
                }
                // Binds the name as read from the catalog, not the quoted form stored on the role,
                // so the lookup still matches after quoting.
                psUserPrivs.setString(1, roleName);
                // Re-executing the prepared statement closes the previous result set, so only the
                // last one is left for finally.
                rsUserPrivs = psUserPrivs.executeQuery();
                while(rsUserPrivs.next()){
                	String grantedRole = rsUserPrivs.getString("granted_role");
    	
                	// Any DBA grant marks the role. The loop keeps reading the remaining rows.
                	if(grantedRole.trim().equalsIgnoreCase("dba")){
                		role.setDba(true);
                	}

                }
                schema.addRole(role);            
            }
        }
        finally
        {
       	 MTKConnection.closeResultSet(rs);
       	 MTKConnection.closeResultSet(rsUserPrivs);
		 MTKConnection.closeStatement(psUserPrivs);    
        }
    }
    
    @Override
    protected void initRoleStatement(String commaSepRoleNames) throws SQLException
    {
        getRolesStr = "select role, password_required from dba_roles "+
                "where role not in ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA'," +
                "'CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR'," +
                "'PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE'," +
                "'AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE'," +
                "'EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT'," +
                "'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS',"
                +"'GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV',"
                +"'JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY',"
                +"'LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS'," +
                "'RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000'," +
                "'SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE'," +
                "'DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK'," +
                "'XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE'," +
                "'HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES'," +
                "'XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN'," +
                "'AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE'," +
                "'PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN'," +
                "'XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE'," +
                "'RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL'," +
                "'GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN'," +
                "'OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN'," +
                "'CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE'," +
                "'DBSNMP','LBACSYS'," +
                "'DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR'," +
                "'DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN'," +
                "'DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP'," +
                "'DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER'," +
                "'APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT'," +
                "'DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD'," +
                "'SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP'," +
                "'DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN')";
        
        
        // The names are placed into the SQL text as given, so they must already be quoted string
        // literals, for example 'R1','R2'.
        if(commaSepRoleNames!=null)
        	getRolesStr += (" AND role in (" + commaSepRoleNames  + ")");
        getRoles = conn.getConnection().prepareStatement(getRolesStr);
    }
    
    /**
     * Load the metadata definition for each user contained in the database/schema being
     * migrated. Users granted PDB_DBA are skipped.
     *
     */
    @Override
    protected void getUsers() throws SQLException
    {
        writeLog("Getting Users Definitions...");
        ResultSet rs = null;
        PreparedStatement user_privilages = null;
        ResultSet rs_priv = null;
        try {
        user_privilages = conn.getConnection().prepareStatement(userPrivQuery);
        rs = getUsers.executeQuery();
        User user = null;
        boolean isUserPDBAdmin = false;
        while (rs.next())
        {
            user = new User();
            String username=rs.getString("username");			
            user.setName(username);
            // Binds the unquoted catalog name; quoting for the stored name happens further down.
            user_privilages.setString(1, username);

            rs_priv = user_privilages.executeQuery();
            while(rs_priv.next())
           {
	                	String grantedRole = rs_priv.getString("granted_role");
	        	        	
	                	// Stops reading this user's grants at once, since the user will be skipped
	                	// anyway.
	                	if(grantedRole.equalsIgnoreCase("PDB_DBA")){
	                		isUserPDBAdmin = true;
	                		break;
	                	}
	
	                	if(grantedRole.trim().equalsIgnoreCase("dba")){
	                		user.setDba(true);
	                	}
	
            }
                
           // The flag is reset before skipping, so the next user starts unflagged. A PDB_DBA user
           // is never added, whatever other grants it has.
           if(isUserPDBAdmin){
               isUserPDBAdmin = false;
               continue;
           }
      
            String profile = rs.getString("profile");
            user.setProfile(profile);
           
	    	boolean isCaseSensitive = Utility.isCaseSensitive(user.getName(), MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE);
	        if (isCaseSensitive || MigrationToolkit.isUseOraCase())
	        {
	            String uName = user.getName();
	            if(!Utility.isDoubleQuoteEnclosed(uName))
	            {
	        	  	uName = "\"" + uName +  "\"";
	        	 	user.setName(uName);
	            }

	        }
            // Closed per user so each user's grant rows are released before the next query.
            rs_priv.close();
            schema.addUser(user);
    
        }
        } 

		finally {

		 MTKConnection.closeResultSet(rs);
		 MTKConnection.closeResultSet(rs_priv);
		 MTKConnection.closeStatement(user_privilages);              
		}
    }
    
    @Override
    public boolean isPDBAdminSchema(String schemaName) throws SQLException{
    	boolean isPDBAdmin = false;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
			stmt = conn.getConnection().prepareStatement("SELECT GRANTEE FROM DBA_ROLE_PRIVS WHERE GRANTED_ROLE = 'PDB_DBA' AND GRANTEE = ?");
			stmt.setString(1, schemaName);
	    	
	    	rs = stmt.executeQuery();
	    	// Any matching row means PDB_DBA is granted to the schema.
	    	isPDBAdmin = rs.next();
		}
		catch (SQLException sqle){

			// ORA-00942: the view is not accessible, treat as not an admin schema
			if(sqle.getErrorCode() != 942){	
				// Other errors are only logged, and the method still returns false.
				Logger.getLogger(MetaData.class.getName()).log(
		                Level.WARNING, sqle.getMessage());
			}
		}
    	finally
    	{

	   	 MTKConnection.closeResultSet(rs);          
	   	 MTKConnection.closeStatement(stmt);
    	}
	    	 
    	return isPDBAdmin;
    	
    }

   /**
    * prepares our statement used to find users.
    */
    @Override
    protected void initUserStatement(String commaSepUserNames) throws SQLException
    {
      // Joining dba_profiles on the single PASSWORD_LIFE_TIME resource yields one row per user,
      // carrying that user's profile.
      getUsersStr = "select u.username,u.account_status,p.profile, p.resource_name,p.limit from dba_users u, dba_profiles p where UPPER(username) not in ('DIP','EXFSYS','SYS','SYSTEM','OUTLN', 'MDSYS','CTXSYS','XDB','ANONYMOUS','REPADMIN', 'DBSNMP','LBACSYS','MDDATA','MGMT_VIEW','OLAPSYS','ORDSYS','ORDPLUGINS', 'OWBSYS','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY', 'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN', 'AURORA$ORB$UNAUTHENTICATED','MTSSYS','AURORA$JIS$UTILITY$','TSMSYS','PUBLIC',  'DMSYS','SI_INFORMTN_SCHEMA','SYSMAN','WK_TEST','WKSYS','WKPROXY','WMSYS',  'GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS',  'SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER',  'SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF', 'APEX_040000','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN', 'RQSYS') and upper(username) not like 'FLOWS%' and p.profile = u.profile and resource_name ='PASSWORD_LIFE_TIME'";

       // As with roles, the names must already be quoted string literals.
       if(commaSepUserNames!=null)
    	   getUsersStr += (" AND u.username in (" + commaSepUserNames  + ")");
       getUsers = conn.getConnection().prepareStatement(getUsersStr);
    }
    
    /**
     * Load the metadata definition for each profile contained in the database being migrated.
     * The functions used as 'PASSWORD_VERIFY_FUNCTION' are captured, and those that were not
     * migrated as part of function migration get a warning in the log.
     */
    @Override
    protected void getProfileResources() throws SQLException
    {
        writeLog("Getting Profile Resource Definitions...");
        ResultSet rs = null;
        List<String> functionList = new ArrayList<String>();
        try
        {
	        if (getProfiles == null)
	        {
	            getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
	        }
	        // Hold on to all resources before we sort them into profiles.
	        List<ProfileResource> resources = new ArrayList<ProfileResource>();
	        rs = getProfiles.executeQuery();
	        while (rs.next())
	        {
	            ProfileResource resource = new ProfileResource();
	            String profile = rs.getString("profile");
	          
				// These rows are dropped before grouping, so they never produce a resource or a
				// profile.
				if(profile.equalsIgnoreCase("ORA_STIG_PROFILE") || rs.getString("resource_name").equals("INACTIVE_ACCOUNT_TIME"))
					continue;				
	    	   resource.setProfile(profile);
	
	           resource.setResourceType("resource_type");
	            String resourceName = rs.getString("resource_name");
	            resource.setResourceName(resourceName);
	            String limit = rs.getString("limit");
	            resource.setLimit(limit);
	            resources.add(resource);
	            // Collects custom verify functions once each. DEFAULT, NULL and the listed
	            // built-in function names are not collected.
	            if("PASSWORD_VERIFY_FUNCTION".equalsIgnoreCase(resourceName) && !"DEFAULT".equalsIgnoreCase(limit)
	            && !"NULL".equalsIgnoreCase(limit) && !limit.equalsIgnoreCase("verify_function") && !limit.equalsIgnoreCase("verify_function_11G") 
	            && !limit.equalsIgnoreCase("ora12c_verify_function") && !limit.equalsIgnoreCase("ora12c_strong_verify_function")
	            && !functionList.contains(limit))
	            {
	            	functionList.add(limit);
	            }
	        }
	        rs.close();
	        rs=null;
	        // The statement is closed and nulled here. The next call re-prepares it from
	        // getProfilesStr at the top of this method.
	        getProfiles.close();
	        getProfiles = null;
	        
	        // Sort the profile resources under their appropriate Profile
	        Profile profile = null;       
	        List<String> actualProfiles=new ArrayList<String>();
	        for (ProfileResource resource : resources)
	        {
	            String profileName = resource.getProfile();	         
				actualProfiles.add(profileName);           
	            // Grouping depends on the rows arriving sorted by profile (the ORDER BY in
	            // initProfileStatement). Consecutive rows with the same name share one Profile; if
	            // the order changed, a profile would be split into several Profile objects.
	            if ((profile == null) || (!profileName.equalsIgnoreCase(profile.getProfileName())))
	            {
	                profile = new Profile();
	                profile.setProfileName(profileName);
	                schema.addProfile(profile);
	            }
	            profile.addResource(resource);
	        }

	        // Null when no names were requested, and then nothing is reported.
	        if (savedProfileList != null)
	        {
	        	 // For example, "'HR_PROF','APP_PROF'" becomes HR_PROF and APP_PROF, which are
	        	 // then compared with the upper-case names read from the catalog.
	        	 String candidates = savedProfileList.replace("'", "").toUpperCase();
		         String[] requestedProfiles = candidates.split(",");
		         for(String profileName  : requestedProfiles)
		         {
		        	 // Excluded profiles are filtered out by the query, so they are not reported
		        	 // as unknown.
		        	 if(!actualProfiles.contains(profileName) && !isExcludedProfile(profileName))
		        	 {
						 String[] rbParameters = new String[1];
	                     rbParameters[0] = profileName;

		        		 System.out.println(ErrorCodes.getMessage(ErrorCodes.Code.ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED,rbParameters,true));
		        	 }
		         } 
	        }
	       
           if (functionList.size()>0)
            {
        	   	FunctionList fl = schema.getFunctions();
        	   	List<String>migratedFunctions;
        	   	if(fl!=null)
        	   		migratedFunctions = fl.getFunctionNames();
        	   	else
        	   		migratedFunctions = new ArrayList<String>();
        	   	List<String> requiredFunctions = new ArrayList<String>(functionList.size());
        	   	for(String name:functionList)
        	   	{
        	   		if(!migratedFunctions.contains(name))
        	   		{
        	   			requiredFunctions.add(name);
        	   			migratedFunctions.add(name);
        	   		}
        	   	}
        	   	if(requiredFunctions.size()>0)
        	   	{
	                ProfileList profiles = schema.getProfiles();
	                // This list is never empty here: a name only reaches functionList after its
	                // resource row was kept, and every kept row adds a profile above.
	                Profile firstProfile = profiles.get(0);
	                addVerifyFunctions(firstProfile,requiredFunctions);
        	    }
            }
        }
       finally
       {
       	 MTKConnection.closeResultSet(rs);  
       	 if(getProfiles != null){
       		MTKConnection.closeStatement(getProfiles); 
       		 getProfiles = null;
       	 }
       }
    }
    
    /**
     * Only prints each warning to the console and writes it to the log, one per function name.
     */
    private void addVerifyFunctions(Profile profile ,List<String> functionNames)throws SQLException{
    	
    		for (String functionName: functionNames)
    		{
    			
    			String[] rbParameters = new String[1];
    			rbParameters[0] = functionName;
    			String warning = ErrorCodes.getMessage(ErrorCodes.Code.WRN_PROFILE_PASSWORD_VERIFY_FUNCTION_MUST_BE_EXPLICITLY_MIGRATED,rbParameters,true);
    			System.out.println(warning);
    			writeLog(warning);
    		}
    	
    }
    
    private String savedProfileList = null;
    /**
     * Written as quoted SQL literals so it can be placed directly inside an IN clause.
     */
    final String excludedProfiles = "'DEFAULT',"  + "'MONITORING_PROFILE'";
    
    /**
     * prepares our statement used to find profiles.
     */
    @Override
    protected void initProfileStatement(String commaSepProfileNames,String migratedSchemaName) throws SQLException
    { 
    	// Remembers the schema being migrated in defaultUser.
    	defaultUser = migratedSchemaName;
        getProfilesStr = "select profile, resource_type, resource_name, limit from dba_profiles where resource_type = 'PASSWORD'";
        
        // Unless all profiles are imported, the names passed in are replaced by the result of
        // addUserReferencedProfileNames.
        if(!MigrationToolkit.getInstance().isImportAllProfiles()){
        	commaSepProfileNames = addUserReferencedProfileNames();
        	
        }
        if(commaSepProfileNames!=null)
       	 getProfilesStr += (" AND profile in (" + commaSepProfileNames.toUpperCase()  + ")");
        
        // Kept for the unknown-profile report in getProfileResources. It stays null when no list
        // applies.
        if(commaSepProfileNames!=null)
       	 savedProfileList =commaSepProfileNames;
        else
       	 savedProfileList = null;
       
       
       // The default and monitoring profiles are always left out, whatever list was requested.
       getProfilesStr += (" AND profile not in (" + excludedProfiles.toUpperCase()  + ")");
   		
       	// The sort by profile is required by the grouping loop in getProfileResources, which
       	// starts a new Profile whenever the name changes.
       	getProfilesStr += " order by profile, resource_name";        
        getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
    }
}
