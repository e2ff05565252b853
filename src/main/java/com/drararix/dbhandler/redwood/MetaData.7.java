package com.drararix.dbhandler.redwood;

import com.drararix.MigrationObject;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.schema.metadata.RoleList;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Metadata reader that builds its grant and profile queries from the data dictionary views
 * dba_tab_privs, dba_role_privs and DBA_SYS_PRIVS.
 */
public class MetaData extends MTKMetaDataValidated {
    /**
     * When set, this user is added to the user list used to look up profiles.
     */
    String defaultUser = null;

    /**
     * Returns the configured profile names plus the profiles referenced by the selected users, as
     * one comma-separated list.
     */
    private String addUserReferencedProfileNames()
    {
        MigrationToolkit mtk = MigrationToolkit.getInstance();

        List<String> profileNames = new ArrayList<>();
        String[] profileNamesArray = mtk.getProfileNames();

        if(profileNamesArray != null)
        {
            java.util.Collections.addAll(profileNames,profileNamesArray);
        }

        for(int idx=0; idx < profileNames.size(); ++idx)
        {
            profileNames.set(idx,profileNames.get(idx).toUpperCase());
        }

        ResultSet rs = null;
        try
        {
            String[] userNamesArray = mtk.getUserNames();

            // Make sure the default user is part of the user list
            if(defaultUser!=null)
            {
                if(userNamesArray != null)
                {
                    for(int i=0; i<userNamesArray.length; ++i)
                        userNamesArray[i] = userNamesArray[i].toUpperCase();

                    List<String> userNames = new ArrayList<>(userNamesArray.length+1);
                    java.util.Collections.addAll(userNames, userNamesArray);

                    // The user names were uppercased above, so this check ignores case. The
                    // default user is still added in its original case.
                    if(!userNames.contains(defaultUser.toUpperCase()))
                    {
                        userNames.add(defaultUser);
                        userNamesArray = userNames.toArray(new String[0]);
                    }
                }
                else
                    userNamesArray = new String[]{defaultUser};
            }

            // This must run before executeQuery, because initUserStatement prepares getUsers for
            // these names.
            initUserStatement(mtk.getCommaSepObjectNames(userNamesArray, MTKConstants.ObjectTypes.USER, false));

            rs = getUsers.executeQuery();

            while(rs.next())
            {
                String profileName = rs.getString(3);

                // Duplicates are skipped by exact string match against the uppercased configured
                // profile names.
                if(profileName!=null && !profileNames.contains(profileName))
                    profileNames.add(profileName);
            }
        }
        catch (SQLException e)
        {
            // A SQL failure is only printed. The method then returns whatever profile names were
            // collected, which may be just the configured ones.
            e.printStackTrace();
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }

        // With no profiles this returns null, not an empty string.
        if(profileNames.size() < 1)
        {
            return null;
        }

        return mtk.getCommaSepObjectNames(profileNames.toArray(new String[0]), MTKConstants.ObjectTypes.PROFILE, false);
    }

    private boolean isExcludedProfile(String profileName)
    {
        // The name is wrapped in quotes before the search so that only whole entries match. For
        // example, "default" matches 'DEFAULT', but "MONITORING" does not match. profileName must
        // not be null.
        return ("'DEFAULT','MONITORING_PROFILE'".toUpperCase().contains(
                        "'" + profileName.toUpperCase() + "'"))
                ;
    }

    @Override
    protected void initGrantStatement(String []commaSepUserNamesArray) throws SQLException
    {
        // The first SELECT covers object privileges. Built-in accounts and roles are excluded as
        // grantees and owners, along with the FLOWS and APEX name prefixes.
        getGrantsStr = "select GRANTEE ,dba_tab_privs.OWNER,TABLE_NAME OBJECT_NAME,GRANTOR,PRIVILEGE,GRANTABLE,HIERARCHY, 'OBJECT' ROLE_TYPE,all_objects.object_type from dba_tab_privs,all_objects  where grantee NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN') and privilege in ('SELECT','INSERT','UPDATE','DELETE','REFERENCES','ALL','EXECUTE')  and dba_tab_privs.owner not in ('SYSMAN','OLAPSYS','WMSYS','EXFSYS','DMSYS','ORDSYS','SYS','SYSTEM','FLOWS_FILES','MDSYS','OMWB','OMWB_EMULATION','CTXSYS','XDB', 'GSMADMIN_INTERNAL',  'DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER', 'SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF', 'LBACSYS','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN') "
                + "and upper(dba_tab_privs.owner) not like 'FLOWS%'  and upper(grantee) not like 'FLOW%'  and upper(dba_tab_privs.owner) not like 'APEX%' ";

        // Add filter for DB Objects, in IN lists of at most 999 entries
        StringBuffer dbObjectsToMigrate = new StringBuffer();
        MigrationToolkit mtk = MigrationToolkit.getInstance();
        // Offline migration considers every object. Otherwise only objects whose migration ended
        // in SUCCESS are considered.
        List<MigrationObject> migrationObjects = (mtk.offlineMigration())?((mtk.getAllObjects())):(mtk.getFilteredMigrationObjects(MigrationObject.Status.SUCCESS));
        int count = 0;
        int totalCount = 0;

        // With no objects, no object filter is added and grants on every owner not excluded are
        // returned.
        if(migrationObjects.size() > 0)
        {
            getGrantsStr += " AND (";
            for(MigrationObject o : migrationObjects)
            {
                dbObjectsToMigrate.append("'").append(o.getDBObject().getSchema()).append(".").
                        append(o.getDBObject().getName()).append("'").append(",");
                ++count;
                ++totalCount;

                // Each IN list holds at most 999 entries because Oracle rejects IN lists longer
                // than 1000 expressions. For example, 2000 objects give lists of 999, 999 and 2,
                // joined by OR.
                if(count == 999 || totalCount == migrationObjects.size())
                {
                    dbObjectsToMigrate.replace(dbObjectsToMigrate.length()-1,
                            dbObjectsToMigrate.length()-1,
                            "");

                    // Double quotes are stripped from the identifiers, and the substring removes
                    // the trailing comma.
                    String strDbObjects = dbObjectsToMigrate.toString().replace("\"","");
                    strDbObjects = strDbObjects.substring(0,strDbObjects.length()-1);

                    if(strDbObjects.length() > 0)
                    {
                        getGrantsStr += " dba_tab_privs.OWNER||'.'||TABLE_NAME IN ( "
                                        + strDbObjects + " ) OR ";

                        if(totalCount == migrationObjects.size())
                        {
                            // Dropping three characters turns the trailing " ) OR " into " ) ", so
                            // the last IN list is followed directly by the parenthesis that closes
                            // the object group.
                            getGrantsStr = getGrantsStr.substring(0, getGrantsStr.length() -3);
                            getGrantsStr+=" ) ";
                        }
                    }

                    // The buffer and counter are reset for the next batch. totalCount keeps
                    // running so the last object can be detected.
                    dbObjectsToMigrate = new StringBuffer();
                    count = 0;
                }
            }
        }

        // Each entry is already a comma-separated list of quoted names and is inserted as is. The
        // entries are ORed inside one parenthesized group that filters object grants by grantor.
        if(commaSepUserNamesArray != null)
        {
            String operator=" AND (";

            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        " grantor in (" + commaSepUserNames + ")");

                operator=" OR ";
            }
            getGrantsStr+=") ";
        }

        // These join conditions belong to the first SELECT. They must come before the first UNION
        // is appended.
        getGrantsStr += " AND dba_tab_privs.OWNER = all_objects.OWNER "
                + " AND dba_tab_privs.TABLE_NAME = all_objects.object_name "
                + " AND all_objects.object_type NOT IN ('PACKAGE BODY', 'MATERIALIZED VIEW') ";


        // Each UNION branch must return the same nine columns in the same order as the first
        // SELECT. Role grants fill the object columns with nulls and put the granted role in
        // OBJECT_NAME. UNION also drops duplicate rows.
        getGrantsStr += " UNION SELECT GRANTEE, null OWNER, GRANTED_ROLE OBJECT_NAME,null GRANTOR , null PRIVILEGE, null GRANTABLE, null HIERARCHY, 'ROLE' ROLE_TYPE, null OBJECT_TYPE  from sys.dba_role_privs WHERE grantee NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN') AND granted_role NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN')";


        // This has the same shape as the grantor filter, but it filters role grants by grantee.
        if(commaSepUserNamesArray != null)
        {
            String operator=" AND (";

            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        " grantee in (" + commaSepUserNames + ")");

                operator=" OR ";
            }
            getGrantsStr+=") ";
        }

        /*
         * Prepare comma separated role lists of at most 999 roles each.
         */
        RoleList roleList = this.schema.getRoles();
        int numberOfRoles = roleList.size();
        // This is ceiling division into chunks of 999 roles. 0 roles give 0 slots, 999 give 1 and
        // 1000 give 2.
        int rolesArraySize = numberOfRoles / 999;
        if((numberOfRoles - (rolesArraySize * 999)) > 0)
        {
            rolesArraySize++;
        }
        String[] commaSepRolesArray = new String[rolesArraySize];
        int index = 0;

        count = 0;
        StringBuilder commaSepRoleList = new StringBuilder();

        if(roleList != null)
        {
            if(roleList.size() > 0)
            {
                for(int i=0;i < roleList.size();i++)
                {
                    if(count > 0)
                    {
                        commaSepRoleList.append(",");
                    }
                    // Quotes are removed here and added back by encloseIdentifiersWithSingleQuotes
                    // when each chunk is placed in the query.
                    commaSepRoleList.append(Utility.removeEnclosingQuotes(roleList.get(i).getName()));
                    ++count;
                    // A full chunk is stored and the builder is cleared for the next one.
                    if(count == 999)
                    {
                        commaSepRolesArray[index] = commaSepRoleList.toString();
                        commaSepRoleList.setLength(0);
                        ++index;
                        count=0;
                    }
                }
                // The remaining partial chunk goes into the last slot.
                if(count > 0)
                {
                    commaSepRolesArray[index] = commaSepRoleList.toString();
                }
            }
        }

        // This branch reports selected system privileges as 'OBJECT' rows. OBJECT_TYPE comes from
        // the privilege name: 'SELECT ANY TABLE' gives TABLE and 'ALTER ANY SEQUENCE' gives
        // SEQUENCE.
        getGrantsStr += " UNION \n"
        + "  SELECT GRANTEE,\n"
        + "  NULL OWNER,\n"
        + "  NULL OBJECT_NAME,\n"
        + "  NULL GRANTOR ,\n"
        + "  PRIVILEGE PRIVILEGE,\n"
        + "  'NO' GRANTABLE,\n"
        + "  'NO' HIERARCHY,\n"
        + "  'OBJECT' ROLE_TYPE,\n"
        + "  CASE\n"
        + "    WHEN PRIVILEGE LIKE '%ANY TABLE%'\n"
        + "    THEN 'TABLE'\n"
        + "    WHEN PRIVILEGE LIKE '%ANY SEQUENCE'\n"
        + "    THEN 'SEQUENCE'\n"
        + "  END AS OBJECT_TYPE\n"
        + "FROM SYS.DBA_SYS_PRIVS\n"
        + "WHERE ";

        String operator = "(";

        if(commaSepUserNamesArray != null)
        {
            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        "grantee in (" + commaSepUserNames + ")");

                operator = " OR ";
            }
        }

        // The array is always allocated above. With no roles it is empty and this loop adds
        // nothing.
        if(commaSepRolesArray != null)
        {
            for(String commaSepRoleNames:commaSepRolesArray)
            {
                getGrantsStr += (operator +
                            " grantee in (" + Utility.encloseIdentifiersWithSingleQuotes(commaSepRoleNames) + ")");

                operator = " OR ";
            }
        }


        // The operator is still " OR " only if at least one user or role list was added. In that
        // case the group is closed and the privilege filter is ANDed. If nothing was added, "("
        // was never written, so a single space lets the WHERE clause hold only the privilege
        // filter.
        if(" OR ".equalsIgnoreCase(operator))
        {
            operator = ") AND ";
        }
        else
        {
            operator = " ";
        }

        getGrantsStr += operator +
        "PRIVILEGE IN ('SELECT ANY TABLE','INSERT ANY TABLE','UPDATE ANY TABLE','DELETE ANY TABLE','ALTER ANY SEQUENCE','SELECT ANY SEQUENCE') \n";
        // ORDER BY applies to the result of the whole UNION.
        getGrantsStr += " order by grantee ";


        // The finished text is prepared once and kept in getGrants for later execution.
        getGrants = conn.getConnection().prepareStatement(getGrantsStr);
    }
}
