package QuateMex;

import static QuateMex.JdbcException.unsupported;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The DatabaseMetaData of the driver other than its identity strings. The tables are the modules
 * the server lists (LISTTABLES), their columns the module's fields (LISTCOLUMNS) with the types the
 * driver maps them to; there are no catalogs or schemas. Name patterns take % and _, escaped by \,
 * and ignore case.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
    private static final String TABLES = "TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION";
    /** The standard columns, then RELATED_ID: the id column a relate column stands for. */
    private static final String COLUMNS = "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:int TYPE_NAME COLUMN_SIZE:int BUFFER_LENGTH:int"
            + " DECIMAL_DIGITS:int NUM_PREC_RADIX:int NULLABLE:int REMARKS COLUMN_DEF SQL_DATA_TYPE:int SQL_DATETIME_SUB:int CHAR_OCTET_LENGTH:int"
            + " ORDINAL_POSITION:int IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:int IS_AUTOINCREMENT IS_GENERATEDCOLUMN RELATED_ID";
    protected final BaseConnection connection;

    protected BaseDatabaseMetaData(BaseConnection connection) {
        this.connection = connection;
    }

    /** A result set with the columns of spec ("NAME" or "NAME:type", space-separated) and the rows (values in column order). */
    private static ResultSet rows(String spec, List<String[]> rows) throws SQLException {
        String[] names = spec.split(" ");
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] name = names[i].split(":");
            columns[i] = new ColumnInfo(name[0], name.length > 1 ? name[1] : "string");
        }
        List<ValueAccessor> values = new ArrayList<>();
        for (String[] row : rows) {
            ValueAccessor value = new ValueAccessor();
            for (int i = 0; i < names.length; i++) {
                value.setValue(columns[i].getColumnName(), row[i]);
            }
            values.add(value);
        }
        return new BaseResultSet(null, "", columns, values);
    }

    /** Whether text matches a metadata pattern (null matches everything). */
    static boolean like(String pattern, String text) {
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote("" + pattern.charAt(++i)));
            } else {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote("" + c));
            }
        }
        return text != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    private List<String> tables(String pattern) throws SQLException {
        List<String> names = new ArrayList<>();
        for (ValueAccessor table : connection.internalConnection.execute("LISTTABLES", new HashMap<>(), new HashMap<>())) {
            if (like(pattern, table.get("TableName"))) {
                names.add(table.get("TableName"));
            }
        }
        Collections.sort(names);
        return names;
    }

    private List<ValueAccessor> columns(String table) throws SQLException {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tableName", table);
        return connection.internalConnection.execute("LISTCOLUMNS", inputs, new HashMap<>());
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        if (types == null || Arrays.stream(types).anyMatch("TABLE"::equalsIgnoreCase)) {
            for (String table : tables(tableNamePattern)) {
                rows.add(new String[] {null, null, table, "TABLE", null, null, null, null, null, null});
            }
        }
        return rows(TABLES, rows);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        for (String table : tables(tableNamePattern)) {
            int position = 0;
            for (ValueAccessor c : columns(table)) {
                position++;
                if (like(columnNamePattern, c.get("columnname"))) {
                    ColumnInfo info = new ColumnInfo(c.get("columnname"), c.get("datatype"));
                    String size = "0".equals(c.get("NumericPrecision")) ? c.get("ColumnSize") : c.get("NumericPrecision");
                    boolean nullable = "true".equalsIgnoreCase(c.get("IsNullable"));
                    rows.add(new String[] {null, null, table, info.getColumnName(), "" + info.getSqlType(), info.getTypeName(), size, null,
                        c.get("NumericScale"), "10", nullable ? "1" : "0", c.get("Description"), null, null, null,
                        info.getType() == ColumnInfo.STRING ? size : null, "" + position, nullable ? "YES" : "NO", null, null, null, null, "NO", "NO",
                        c.get("other:relatedId")});
                }
            }
        }
        return rows(COLUMNS, rows);
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        for (ValueAccessor c : columns(table)) {
            if ("true".equalsIgnoreCase(c.get("IsKey"))) {
                rows.add(new String[] {null, null, table, c.get("columnname"), "" + (rows.size() + 1), null});
            }
        }
        return rows("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:int PK_NAME", rows);
    }

    public ResultSet getTableTypes() throws SQLException { return rows("TABLE_TYPE", Collections.singletonList(new String[] {"TABLE"})); }
    public ResultSet getSchemas() throws SQLException { return rows("TABLE_SCHEM TABLE_CATALOG", new ArrayList<>()); }
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return getSchemas(); }
    public ResultSet getCatalogs() throws SQLException { return rows("TABLE_CAT", new ArrayList<>()); }
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported(); }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw unsupported(); }
    public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw unsupported(); }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported(); }
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }

    public Connection getConnection() throws SQLException { return connection; }
    public String getURL() throws SQLException { return connection.internalConnection.url; }
    public String getUserName() throws SQLException { return connection.internalConnection.getProperty("User"); }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public String getDriverName() throws SQLException { return getDatabaseProductName(); }
    public int getDatabaseMajorVersion() throws SQLException { return Integer.parseInt(getDatabaseProductVersion().split("\\.")[0]); }
    public int getDatabaseMinorVersion() throws SQLException { return Integer.parseInt(getDatabaseProductVersion().split("\\.")[1]); }
    public int getJDBCMajorVersion() throws SQLException { return 4; }
    public int getJDBCMinorVersion() throws SQLException { return 3; }
    public int getSQLStateType() throws SQLException { return sqlStateSQL; }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    public String getSQLKeywords() throws SQLException { return "LIMIT"; }
    public String getNumericFunctions() throws SQLException { return ""; }
    public String getStringFunctions() throws SQLException { return ""; }
    public String getSystemFunctions() throws SQLException { return ""; }
    public String getTimeDateFunctions() throws SQLException { return ""; }
    public String getSearchStringEscape() throws SQLException { return "\\"; }
    public String getExtraNameCharacters() throws SQLException { return ""; }
    public String getSchemaTerm() throws SQLException { return "schema"; }
    public String getProcedureTerm() throws SQLException { return "procedure"; }
    public String getCatalogTerm() throws SQLException { return "catalog"; }
    public String getCatalogSeparator() throws SQLException { return "."; }
    public boolean isCatalogAtStart() throws SQLException { return true; }
    public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
    public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public boolean allTablesAreSelectable() throws SQLException { return true; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
    public boolean supportsOrderByUnrelated() throws SQLException { return true; }
    public boolean supportsNonNullableColumns() throws SQLException { return true; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    public boolean nullsAreSortedLow() throws SQLException { return false; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
    public boolean supportsColumnAliasing() throws SQLException { return false; }
    public boolean supportsConvert() throws SQLException { return false; }
    public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
    public boolean supportsTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
    public boolean supportsGroupBy() throws SQLException { return false; }
    public boolean supportsGroupByUnrelated() throws SQLException { return false; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
    public boolean supportsLikeEscapeClause() throws SQLException { return false; }
    public boolean supportsMultipleResultSets() throws SQLException { return false; }
    public boolean supportsMultipleTransactions() throws SQLException { return false; }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    public boolean supportsOuterJoins() throws SQLException { return false; }
    public boolean supportsFullOuterJoins() throws SQLException { return false; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
    public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return false; }
    public boolean supportsStoredProcedures() throws SQLException { return false; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
    public boolean supportsSubqueriesInExists() throws SQLException { return false; }
    public boolean supportsSubqueriesInIns() throws SQLException { return false; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
    public boolean supportsUnion() throws SQLException { return false; }
    public boolean supportsUnionAll() throws SQLException { return false; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    public boolean supportsTransactions() throws SQLException { return false; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return false; }
    public boolean deletesAreDetected(int type) throws SQLException { return false; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }
    public boolean supportsBatchUpdates() throws SQLException { return false; }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }

    /** 0: no limit is known. */
    public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    public int getMaxCharLiteralLength() throws SQLException { return 0; }
    public int getMaxColumnNameLength() throws SQLException { return 0; }
    public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    public int getMaxColumnsInIndex() throws SQLException { return 0; }
    public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    public int getMaxColumnsInSelect() throws SQLException { return 0; }
    public int getMaxColumnsInTable() throws SQLException { return 0; }
    public int getMaxConnections() throws SQLException { return 0; }
    public int getMaxCursorNameLength() throws SQLException { return 0; }
    public int getMaxIndexLength() throws SQLException { return 0; }
    public int getMaxSchemaNameLength() throws SQLException { return 0; }
    public int getMaxProcedureNameLength() throws SQLException { return 0; }
    public int getMaxCatalogNameLength() throws SQLException { return 0; }
    public int getMaxRowSize() throws SQLException { return 0; }
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 1; }
    public int getMaxUserNameLength() throws SQLException { return 0; }

    public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new JdbcException("Not a wrapper for " + iface.getName()); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
