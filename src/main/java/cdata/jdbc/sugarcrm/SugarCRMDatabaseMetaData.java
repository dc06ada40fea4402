/*
 * Supplies fixed product and driver names and numbers on top of BaseDatabaseMetaData, which is
 * given the connection; every other metadata call is left to the base class.
 */
package cdata.jdbc.sugarcrm;

import QuateMex.BaseDatabaseMetaData;
import QuateMex.BaseConnection;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class SugarCRMDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {
	
	public SugarCRMDatabaseMetaData(BaseConnection connection) {
		super(connection);
	}

	@Override
	public String getDatabaseProductName() throws SQLException { 
		return "Acme Software JDBC Driver for SugarCRM 2015"; 
	}
	
	@Override
	public String getDatabaseProductVersion() throws SQLException { 
		return "15.0.5816"; 
	}
	
	@Override
	public int getDriverMajorVersion() {
		return 15; 
	}

	@Override
	public int getDriverMinorVersion() {
		return 0;
	}
	
	@Override
	public String getDriverVersion() throws SQLException {
		return "15.0";
	}
}
