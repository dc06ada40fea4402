/*
 * Wraps an InternalConnection as a java.sql.Connection, and each of its three statement factories
 * runs a runtime license check before any statement is built. createStatement, prepareStatement
 * and prepareCall each read the connection's rtk property and pass it to
 * LicenseManager.checkRuntimeKey. Each then sets idle to false on the shared internal connection
 * and asks ObjectFactory for the statement. Because the check comes before the factory call, a
 * check that throws means no statement is created. getMetaData builds a new metadata object on
 * every call.
 */
package cdata.jdbc.sugarcrm;

import QuateMex.BaseConnection;
import QuateMex.InternalConnection;
import QuateMex.LicenseManager;
import QuateMex.ObjectFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class SugarCRMConnection extends BaseConnection implements Connection {
	public SugarCRMConnection(InternalConnection internalConnection) {
		super(internalConnection);
	}
	
	/**
	 * checkStatementOptions runs first on the three result set arguments, so if it throws, neither
	 * the license check nor the idle change happens.
	 */
	public Statement createStatement(int rst, int rsc, int rsh) throws SQLException {
		checkStatementOptions(rst, rsc, rsh);
		InternalConnection internalConnection = this.internalConnection;
		// Check the runtime license key before handing out a statement
		int[] runtimeDaysRemaining = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), rtk, runtimeDaysRemaining);
		internalConnection.idle = false;
		return ObjectFactory.createStatement(this);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return new SugarCRMDatabaseMetaData(this);
	}
	
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		InternalConnection internalConnection = this.internalConnection;
		int[] runtimeDaysRemaining = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), rtk, runtimeDaysRemaining);
		internalConnection.idle = false;
		// The SQL text is logged at level 5 before the statement is built, so it reaches the log
		// even if preparation then fails.
		this.internalConnection.log("PrepareStatement: [" + sql + "]", 5);
		return ObjectFactory.prepareStatement(sql, this);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		InternalConnection internalConnection = this.internalConnection;
		int[] runtimeDaysRemaining = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		LicenseManager.checkRuntimeKey(13, getClass(), rtk, runtimeDaysRemaining);
		internalConnection.idle = false;
		this.internalConnection.log("PrepareCall: [" + sql + "]", 5);
		return ObjectFactory.prepareCall(sql, this);
	}
}
