package QuateMex;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Work with the metadata cache functions.
 *
 */
class CacheStore
{
	private final static String CACHE_ELEMENT = "rsb:cache";
	private final static String META = "meta";
	private final static String DATA = "data";
	private final static String NAMESPACE = "namespace";
	private final static String META_ALT = "meta";
	private final static String ITEM = "item";
	private final static String TYPE = "type";
	private final static String PREFIX = "prefix";
	private final static String XNAMESPACE = "xnamespace";

	/**
	 * Fills the meta item from the meta table, then pushes the rows of the selected table. The
	 * default data table is used when no table is selected or the selected one does not exist.
	 */
	public static void readCache(ExecutionContext ctx, String fileName, String selectedTable) throws FunctionException
	{
		DbConnection ds = null;

		try
		{
			ds = DbUtil.open( fileName );
			DbUtil.initialize( ds );

			// Read before the data rows so the meta item is filled before any item is pushed.
			if( DbUtil.tableExists( ds, META ) )
				readMetaRow( ds, ctx );

			if( selectedTable != null && selectedTable.length() > 0 &&
				DbUtil.tableExists( ds, selectedTable ) )
			{
				readDataRows( ds, ctx, selectedTable );
			}
			else
			{
				if( DbUtil.tableExists( ds, DATA ) )
					readDataRows( ds, ctx, null );
			}
		}
		catch( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
		catch( java.lang.ClassNotFoundException cnfe )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot find the sqlite jdbc driver");
		}
		finally
		{
			DbUtil.close(ds);
		}
	}

	/**
	 * Element 0 of values is the meta row and elements from 1 on are data rows. Null or empty
	 * values, or no file name, write nothing.
	 */
	public static void writeCache(
			ExecutionContext ctx,
			Vector values,
			String fileName,
			String selectedTable)
			throws FunctionException
	{
		if (fileName==null || fileName.length() <= 0 || values==null || values.size()<1)
			return;

		DbConnection ds = null;

		try
		{
			ds = DbUtil.open( fileName );
			DbUtil.initialize( ds );

			// A selected table is replaced on its own; the meta, data and namespace tables stay as
			// they are.
			if( selectedTable != null && selectedTable.length() != 0 )
			{
				DbUtil.dropTable( ds, selectedTable );
				writeDataRows( ds, values, selectedTable );
			}
			else
			{
				// Without a selected table the whole cache is rebuilt, so all three tables are
				// dropped first.
				DbUtil.dropTable( ds, META );
				DbUtil.dropTable( ds, DATA );
				DbUtil.dropTable( ds, NAMESPACE );

				writeMetaRow( ds, (ValueMap)values.elementAt(0) );
				writeDataRows( ds, values, null );
			}
		}
		catch( java.sql.SQLException sqle)
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
		catch( java.lang.ClassNotFoundException cnfe )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot find the sqlite jdbc driver");
		}
		finally
		{
			DbUtil.close(ds);
		}
	}

	/**
	 * Adds to values every prefix and namespace pair stored under the given type. Columns are
	 * matched by name, so a missing column yields null.
	 */
	private static void readNamespaceEntries( DbConnection ds, ValueMap values, String type )
			throws FunctionException
	{
		try
		{
			ds.prepare( DbUtil.selectSql( NAMESPACE, TYPE + "= '" + type + "'" ) );
			ds.executeQuery();

			while( ds.next() )
			{
				int	columnCount	= ds.getColumnCount();
				String prefix      = null;
				String xnamespace  = null;

				for( int j=0; j<columnCount; j++ )
				{
					if( ds.getColumnName( j ).equals( PREFIX ) )
						prefix = ds.getString( j );
					else if( ds.getColumnName( j ).equals( XNAMESPACE ) )
						xnamespace = ds.getString( j );
				}

				values.addNamespace( prefix, xnamespace );
			}
		}
		catch (java.sql.SQLException sqle)
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	/**
	 * Pushes one item per row; only the first item also receives the item namespaces.
	 */
	private static void readDataRows( DbConnection ds, ExecutionContext ctx, String selectedTable )
			throws FunctionException
	{
		try
		{
			String tableName = ( selectedTable == null || selectedTable.length() <= 0 ) ? DATA : selectedTable;
			String sql       = DbUtil.selectSql( tableName, null );

			// For the first row, we will include the namespace
			// mapping information (read before the data query, which uses the same connection):
			ValueMap first = ctx.createItem();
			if( DbUtil.tableExists( ds, NAMESPACE ) )
				readNamespaceEntries( ds, first, ITEM );

			ds.prepare( sql );
			ds.executeQuery();

			while( ds.next() )
			{
				ValueMap out = first != null ? first : ctx.createItem();
				first = null;

				for( int j=0, jSize=ds.getColumnCount(); j<jSize; j++ )
				{
					// Null columns are skipped so the attribute is absent rather than empty.
					String value = ds.getString( j );

					if( value != null )
						out.put( ds.getColumnName(j), value );
				}

				ctx.pushItem( out );

				// Clears the pushed item's attributes; a failure here is ignored so the remaining
				// rows are still read.
				try
				{
					out.removeAttribute( "*" );
				}
				catch( FunctionException ignore )
				{
				}
			}
		}
		catch ( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	private static void readMetaRow( DbConnection ds, ExecutionContext ctx )
			throws FunctionException
	{
		// Fills the existing meta item instead of creating one.
		ValueMap out = ctx.getMetaItem();

		try
		{
			// Namespaces are read before the meta query is prepared because the lookup uses the
			// same connection.
			if( DbUtil.tableExists( ds, NAMESPACE ) )
				readNamespaceEntries( ds, out, META );

			ds.prepare( DbUtil.selectSql( META, null ) );
			ds.executeQuery();

			// The meta table holds one row; the cursor is moved onto it before its columns are read.
			for( int j=0, jSize=ds.next() ? ds.getColumnCount() : 0; j<jSize; j++ )
			{
				String value = ds.getString( j );

				if( value != null )
					out.put( ds.getColumnName(j), value );
			}
		}
		catch( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	/**
	 * Stores each namespace of vm as a row of type, prefix and namespace. The three parameters
	 * follow the order of namespaceColumns.
	 */
	private static void writeNamespaceEntries( DbConnection db, ValueMap vm, String type )
			throws FunctionException
	{
		Vector cols = namespaceColumns();
		if( cols == null || cols.size() <= 0 )
			return;

		try
		{
			if( !DbUtil.tableExists( db, NAMESPACE ) )
				DbUtil.createTable( db, cols, NAMESPACE );

			db.prepare( DbUtil.insertSql( NAMESPACE, cols ) );

			HashMap      map     = vm.getNamespaces();
			Enumeration  e       = ValueUtil.keys( map );

			while( e.hasMoreElements() )
			{
				String key       = (String)e.nextElement();
				String value     = (String)map.get( key );

				db.addParameter( type );
				db.addParameter( key );
				db.addParameter( value );
				db.executeUpdate();
			}
		}
		catch( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	/**
	 * Creates the table from the column names of the first data row and inserts every data row
	 * with those columns. Fewer than two elements means there is no data row, so nothing is
	 * written.
	 */
	private static void writeDataRows(
			DbConnection db,
			Vector values,
			String selectedTable)
			throws FunctionException
	{
		String tableName = (selectedTable == null || selectedTable.length() == 0) ? DATA : selectedTable;
		if( values == null || values.size() < 2 )
			return;

		ValueMap vm = null;
		Vector columns = null;

		// The columns are taken from element 1, the first data row;
		// element 0 is the meta row:
		vm = (ValueMap)values.elementAt(1);
		columns = columnNames( vm );

		if( columns == null || columns.size() <= 0 )
			return;

		try
		{
			DbUtil.createTable( db, columns, tableName ); // Create the tables

			// Item namespaces are kept only for the default data table.
			if( selectedTable == null || selectedTable.length() == 0 )
				writeNamespaceEntries( db, vm, ITEM );

			db.prepare( DbUtil.insertSql( tableName, columns ) );

			// Starts at 1 to skip the meta row.
			for( int i=1; i<values.size(); i++ )
			{
				vm = (ValueMap)values.elementAt(i);
				writeValues( db, vm, columns );
				db.executeUpdate();
			}
		}
		catch( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	private static void writeMetaRow( DbConnection db, ValueMap vm )
			throws FunctionException
	{
		// The cache date column is added to vm itself, so the caller's meta item also gains it.
		Vector columns = columnNames( vm );

		if( columns == null || columns.size() <= 0 )
			return;

		SimpleDateFormat formatter;
		String cacheDate, cacheDateColumnName;

		formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
		formatter.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		cacheDate = formatter.format(new java.util.Date());
		cacheDateColumnName = "rsb:cached_date";
		vm.put(cacheDateColumnName, cacheDate);
		// Recomputed so the added date column is part of the created table and the insert.
		columns = columnNames( vm );

		try
		{
			DbUtil.createTable( db, columns, META );
			writeNamespaceEntries( db, vm, META );

			db.prepare( DbUtil.insertSql( META, columns ) );
			writeValues( db, vm, columns );
			db.executeUpdate();

		}
		catch( java.sql.SQLException sqle )
		{
			throw new FunctionException(CACHE_ELEMENT, "Cannot open the database connection.");
		}
	}

	private static Vector namespaceColumns()
	{
		Vector out = new Vector();
		out.add( TYPE );
		out.add( PREFIX );
		out.add( XNAMESPACE );

		return out;
	}

	public static Vector columnNames( ValueMap vm )
	{
		return columnNamesExpanded( vm, true );
	}

	/**
	 * A name with several values becomes numbered names in the same place. With three values, "x"
	 * becomes "x#1", "x#2" and "x#3".
	 */
	public static Vector columnNamesExpanded( ValueMap vm, boolean expandMultiValues )
	{
		Vector 		columns       = vm.getNames(null);
		String 		oldName;
		int			occurrence;

		for( int i=0; i<columns.size() && expandMultiValues; i++ )
		{
			// A name whose count cannot be read keeps its plain form.
			try
			{
				oldName = (String)columns.get(i);
				occurrence = vm.getCount( oldName );

				if( occurrence>1 )
				{
					columns.removeElementAt( i );

					for( int j=1; j<=occurrence; j++, i++ )
						columns.insertElementAt( oldName + "#" + j, i );

					// Steps back so the loop's increment lands on the name after the inserted
					// ones.
					i--;
				}
			}
			catch( Exception excpt )
			{
			}
		}

		return columns;
	}

	public static void writeValues( DbConnection db, ValueMap vm, Vector columns ) throws FunctionException
	{
		writeValuesSeparated( db, vm, columns, "," );
	}

	/**
	 * Adds one parameter per column, in column order, to match the insert statement. Several
	 * values are joined, so "a" and "b" give "a,b" with the default separator.
	 */
	public static void writeValuesSeparated( DbConnection db, ValueMap vm, Vector columns, String separator )
		throws FunctionException
	{

		for( int j=0; j<columns.size(); j++ )
		{
			String columnName = (String)columns.elementAt(j);
			int occurrence = vm.getCount( columnName );
			String value = "";

			if( occurrence<=1 )
				value = vm.getValue(columnName);
			else
				for( int i=0; i<occurrence; i++ )
				{
					if(i>0)
						value += separator;

					value += vm.getValueAt(columnName, (i+1));
				}

			db.addParameter( value ); // Set of column values.
		}
	}
}
