/*
 * Holds a small in-memory table of string cells: a list of column names and a list of String[]
 * rows addressed by position within those names. A single cursor, fCurrentRow, starts before the
 * first row at -1. first resets it and next advances it, while getValue, setValue, getRow and
 * remove act on the row it points at. The bulk operations find, index, toXML, toJSON, join and
 * extract walk the table by moving that same cursor, so they leave it wherever their loop stopped.
 * index builds a map from one column's values to row positions, which indexMoveTo and the
 * remaining-keys iterator use to jump the cursor.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shade.distupgrade.org.json.JSONArray;
import shade.distupgrade.org.json.JSONException;
import shade.distupgrade.org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@GlideScriptable(
	name = "GlideMemoryTable"
)


public class MemoryTable {
	private String fTableName = "unspecified";
	/**
	 * Column order defines each row array's positions; getValue and setValue look names up here
	 * with indexOf.
	 */
	private ArrayList fColumnNames;
	/**
	 * Rows as String[] arrays; a row may be shorter than the column list if addColumnName was
	 * used.
	 */
	private ArrayList fValues = new ArrayList();
	/**
	 * Cursor; -1 means before the first row, and any value at or past the row count means past the
	 * end.
	 */
	private int fCurrentRow = -1;
	/**
	 * Maps a column value to its row position; null until index is called.
	 */
	private Map fIndex;
	

	// --- CONSTRUCTORS ---
	public MemoryTable( String name ) {
		fTableName = name;
		fColumnNames = new ArrayList();
	}

	@GlideScriptable
	public MemoryTable( String tableName, String names ) {
		setColumnNames( names );
		fTableName = tableName;
	}

	public MemoryTable( MemoryTable table ) {
	    fTableName = table.fTableName;
	    fColumnNames = new ArrayList();
	    fColumnNames.addAll(table.fColumnNames);
	    // The lists are new but the row arrays are the same objects, so setValue on one table
	    // changes the other; deepCopy clones the rows instead. The index is not copied.
	    fValues = new ArrayList();
	    fValues.addAll(table.fValues);
		fCurrentRow = table.fCurrentRow;
	}

	void setColumnNames( String names ) {
		fColumnNames = StringUtil.split( names );
	}

	public void addRow( String columns[] ) {
		// The array is stored as given and the cursor does not move.
		fValues.add( columns );
	}

	public String getColumnName( int i ) {
		return (String)fColumnNames.get( i );
	}
	
	public int getColumnCount( ) {
		return fColumnNames.size( );
	}


	@GlideScriptable
	public void first() {
		fCurrentRow = -1;
	}
	
	@GlideScriptable
	public boolean next() {
		// Returns false once the cursor passes the last row; with 2 rows, calls starting from -1
		// give true, true, false.
		fCurrentRow++;
		return fCurrentRow < fValues.size();
	}
	
	@GlideScriptable
	public String getValue( String pColName ) {
		String result = null;
		int colIndex = fColumnNames.indexOf( pColName );
		// A cursor before the first row (-1) gives null; call next() first.
		if( (fCurrentRow >= 0) && (fCurrentRow < fValues.size()) && (colIndex >= 0) ) {
			String[] r = (String[])fValues.get( fCurrentRow );
			result = r[ colIndex ];
		}
		return result;
	}


	@GlideScriptable
	public int getValueInt( String pColName ) {
		// A missing column, a nil cell or unparsable text all yield 0.
		int result = 0;
		String textInt = getValue( pColName );
		if( StringUtil.notNil( textInt ) ) {
			try {
				result = Integer.parseInt( textInt );	
			}
			catch( NumberFormatException nfe ) {
				result = 0;
			}
		}
		return result;
	}
	
	@GlideScriptable
	public double getValueDouble( String pColName ) {
		// The same fallbacks as getValueInt apply, giving 0.0.
		double result = 0.0;
		String textDouble = getValue( pColName );
		if( StringUtil.notNil( textDouble ) ) {
			try {
				result = Double.parseDouble( textDouble );	
			}
			catch( NumberFormatException nfe ) {
				result = 0.0;
			}
		}
		return result;
	}




	public int getRowCount() {
		return fValues.size();
	}
	
	public int getCurrentRow() {
		return fCurrentRow;
	}
	
	/**
	 * No range check is made here; getValue then returns null and isValidRow returns false for an
	 * out-of-range row.
	 */
	public void setCurrentRow( int row ) {
		fCurrentRow = row;
	}
	
	
	public boolean find( String column, String value ) {
		boolean answer = false;
		// Scans from the top and stops with the cursor on the first matching row, which join
		// relies on. With no match the cursor ends past the last row, and a null cell never
		// matches.
		this.first();
		while( this.next() ) {
			if( value.equals( this.getValue( column ) ) ) {
				answer = true;
				break;
			}
		}
		return answer;
	}
	
	
	public boolean find( String column, int value ) {
		return find( column, Integer.toString( value ) );
	}




	/**
	 * Adds the indicated column name without extending the existing rows.
	 * Note that if you specify the column name manually, the
	 * data may not be rectangular.
	 * This method is not meant for general use, but it is
	 * sometimes necessary for implementing other tables to use.
	 */
	public void addColumnName( String name ) {
		fColumnNames.add( name );
	}


	/*******************************************************
	 * Adds a column and extends every existing row by one
	 * empty value
	 *******************************************************/
	@GlideScriptable
	public void addColumn( String name ) {
	    addColumnName( name );
        for( int i=0; i<fValues.size(); i++ ) {
            String[] oldRow = (String[])fValues.get(i);
            // Each existing row grows by one null cell at the end, keeping rows aligned with the
            // new column.
            String[] newRow = new String[ oldRow.length + 1 ];
            System.arraycopy( oldRow, 0, newRow, 0, oldRow.length );
            fValues.set( i, newRow );
        }
	}

	@GlideScriptable
	public void addRow() {
		// The new row's cells start null and the cursor moves to it, so the setValue calls that
		// follow fill it in.
		String[] row = new String[ getColumnCount() ];
		fValues.add( row );
		fCurrentRow = fValues.size()-1;
	}



     @GlideScriptable
     public void setValue( String name, String value ) {
          // Writes into the row under the cursor, so addRow or next must have positioned it first.
          int i = fColumnNames.indexOf( name );
		if( i == -1 ) {
			Log.warn( "setValue called for unknown column: " + name );
			return;
		}
          String[] r = (String[])fValues.get( fCurrentRow );
          r[i] = value;
     }
	
	public Document toXML() {
		
		// Each row becomes a row element under the table-named root, with one child per column
		// named after that column.
		Document d = XMLUtil.newDocument( fTableName );
		Element edoc = d.getDocumentElement( );
		
		this.first();
		while( this.next() ) {
			Element row = d.createElement( "row" );
			edoc.appendChild( row );
			for( int n=0; n < fColumnNames.size(); n++ ) {
				Element e = XMLUtil.createTextElement( d, (String)fColumnNames.get( n ), this.getValue((String)fColumnNames.get( n ) ) );
				row.appendChild( e );
			}
		}
		return d;
	}


	/*******************************************************
	 * Called to maintain an "index" of the memory table
	 * on column fieldName which is expected to have unique
	 * values in each row
	 * Returns true if the values in fieldName are unique
	 *******************************************************/
	@GlideScriptable
	public boolean index( String fieldName ) {
		this.first();
		// A repeated value overwrites its earlier entry, so the last row with that value wins and
		// the map ends up smaller than the row count. That is how a false result signals
		// duplicates: values a, b, a give 2 keys for 3 rows.
		fIndex = new HashMap();
		while( this.next() ) {
			String key = this.getValue( fieldName );
			fIndex.put( key, new Integer(fCurrentRow) );
		}
		return fIndex.size() == fValues.size();
	}

	@GlideScriptable
	public boolean indexMoveTo( String key ) {
		// Requires index to have been called first; an unknown key leaves the cursor where it was.
		Integer row = (Integer)fIndex.get( key );
		if( row == null ) {
			return false;
		}
		fCurrentRow = row.intValue();
		return true;
	}

	@GlideScriptable
	public Iterator iteratorRemaining(Set removeKeys)
	{
		return new RemainingIterator(removeKeys);
	}

	private class RemainingIterator implements Iterator
	{
		private Set fKeys;
		private Iterator fIterator;

		private RemainingIterator(Set removeKeys)
		{
			// Works on a copy of the index keys, so neither removeKeys nor the index is changed;
			// iteration order is that of a HashSet.
			fKeys = new HashSet(fIndex.keySet());
			fKeys.removeAll(removeKeys);
			fIterator = fKeys.iterator();
		}

		public boolean hasNext()
		{
			return fIterator.hasNext();
		}

		public Object next()
		{
			String key = (String) fIterator.next();
			// Each key returned also moves the table's cursor to that key's row, so getValue can
			// read the row straight away.
			indexMoveTo(key);
			return key;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}



	
	public JSONArray toJSON() {
		JSONArray result = new JSONArray();
		this.first();
		while( this.next() ) {
			JSONObject ele = new JSONObject();
			String[] vals = this.getRow();
			for( int i=0; i<fColumnNames.size(); i++ ) {
				try {
				// A JSONException from put is ignored, so a column that fails is left out of that
				// row's object.
				ele.put( (String)fColumnNames.get( i ), vals[i] );
				}
				catch( JSONException je ) {
				}
			}
			result.put( ele );
		}
		return result;
	}
	
	
	public void log() {
		Log.info( "Table name: " + fTableName );
		this.first();
		while( this.next() ) {
			logRow( fCurrentRow );
		}	
		// Resets the cursor so logging leaves the table ready for a fresh next loop.
		this.first();
	}
	


	private void logRow( int i ) {
		String[] row = (String[])fValues.get( i );
		StringBuffer sb = new StringBuffer();
		for( int n=0; n<fColumnNames.size(); n++ ) {
			sb.append( fColumnNames.get( n ) + ": ");
			sb.append( row[n] + " " );
		}
		Log.info( "row[" + i + "] " + sb.toString() );
	}
	

    public void setValue( String name, Object value) {
        this.setValue(name, value.toString());
    }
    
	/*********************************************
	 * getRow
	 * 
	 * Retrieves the current row
	 *********************************************/
	public String[] getRow() {
		return (String[])fValues.get(fCurrentRow);
	}
    
	
	public boolean hasColumn( String pColumnName ) {
		// A nil column name is rejected with an exception rather than reported as absent.
		if( StringUtil.nil( pColumnName) ) {
			throw new IllegalArgumentException( "pColumnName may not be null!" );
		}
		return fColumnNames.indexOf( pColumnName ) >= 0;
	}
	
	
	public String getTableName() {
		return fTableName;
	}
	

	private void sort( String pColumnName, boolean pAscending, Comparator pComparator) {
		int col = fColumnNames.indexOf( pColumnName );
		// An unknown column leaves the rows unsorted; the sort direction travels inside the
		// comparator, not through this method.
		if( col >= 0 ) {
			Collections.sort( fValues, pComparator );
		}
	}


	public void sortLong( String pColumnName, boolean pAscending) {
		int col = fColumnNames.indexOf( pColumnName );
		sort( pColumnName, pAscending, new RowLongComparator( col, pAscending) );
	}




	public void sort( String pColumnName, boolean pAscending) {
		int col = fColumnNames.indexOf( pColumnName );
		sort( pColumnName, pAscending, new RowComparator( col, pAscending ) );
	}





	public void sort( String pColumnName ) {
		sort( pColumnName, true );
	}


	/**
	 * join
	 * 
	 * Joins pThisJoinColumnName in this table with pThatJoinColumnName in pThatTable.
	 * Returns another MemoryTable with the result.  May return empty table
	 * if nothing matched.
	 * 
	 * @param pThisJoinColumnName
	 * @param pThatTable
	 * @param pThatJoinColumnName
	 * @return MemoryTable
	 */
	@GlideScriptable
    public MemoryTable join( String pThisJoinColumnName, MemoryTable pThatTable, String pThatJoinColumnName) {
		if( StringUtil.nil( pThisJoinColumnName ) ) {
			throw new IllegalArgumentException( "pThisJoinColumnName must not be null or empty!" );
		}
		if( StringUtil.nil( pThatJoinColumnName ) ) {
			throw new IllegalArgumentException( "pThatJoinColumnName must not be null or empty!" );
		}
		if( pThatTable == null ) {
			throw new IllegalArgumentException( "pThatTable must not be null!" );
		}
		if( pThatTable.fTableName.equals( fTableName ) ) {
			throw new IllegalArgumentException( "This table and that table must have different names " );
		}
		
		
		MemoryTable result;
		// The result name joins both table names with X, so tables a and b give aXb.
		String newName = fTableName + "X" + pThatTable.getTableName();
		Map oldToNew = new HashMap();
		// figure out whether there will be any duplicate column names
		for( int i=0; i<fColumnNames.size(); i++ ) {
			// Keys are table.column, and this table's names map to themselves unless the other
			// table repeats them.
			oldToNew.put( makeKey( fTableName, fColumnNames.get( i ) ), fColumnNames.get( i ) );
		}
		for( int i=0; i<pThatTable.fColumnNames.size(); i++ ) {
			// A name found in both tables gets suffixes. For tables a(id,name) and b(id,x), a.id
			// maps to id.1 and b.id to id.2, while name and x stay unchanged. The two table names
			// must differ, or the keys of both tables would coincide.
			if( oldToNew.containsKey( makeKey( fTableName, pThatTable.fColumnNames.get( i ) ) ) ) {
				oldToNew.put( makeKey( fTableName, pThatTable.fColumnNames.get( i ) ), pThatTable.fColumnNames.get( i ) + ".1" );
				oldToNew.put( makeKey( pThatTable.fTableName, pThatTable.fColumnNames.get( i ) ), pThatTable.fColumnNames.get( i ) + ".2" );
			}
			else {
				oldToNew.put( makeKey( pThatTable.fTableName, pThatTable.fColumnNames.get( i ) ), pThatTable.fColumnNames.get( i ) );
			}
		}
		StringBuffer newColumnNames =new StringBuffer(); 
		// Result column order follows HashMap iteration, so it need not match either table's
		// order.
		Iterator iter = oldToNew.entrySet().iterator();
		while( iter.hasNext() ) {
			if( newColumnNames.length() > 0 ) {
				newColumnNames.append( "," );
			}
			newColumnNames.append( (String)((Map.Entry)iter.next()).getValue() );
		}
		result = new MemoryTable( newName, newColumnNames.toString() );
		// If either join column is missing, the result keeps its columns but has no rows.
		if( hasColumn( pThisJoinColumnName ) && (pThatTable.hasColumn( pThatJoinColumnName ) ) ) {
			// Sorting the other table in place groups equal join values together, so once find
			// lands on the first match, next walks the rest of the run. This reorders pThatTable
			// and moves its cursor.
			pThatTable.sort( pThatJoinColumnName );
			this.first();
			while( this.next() ) {
				String matchVal = getValue( pThisJoinColumnName );
				// Rows with a nil join value produce no output.
				if(StringUtil.nil( matchVal ) ) {
					continue;
				}
				boolean notDone = pThatTable.find(pThatJoinColumnName, matchVal);
				while( notDone ) {
						result.addRow();
						for( int i=0; i<fColumnNames.size(); i++ ) {
							String colName = (String)oldToNew.get( makeKey( fTableName, fColumnNames.get( i ) ) );
							result.setValue( colName, getValue( (String)fColumnNames.get( i ) ) );
						}
						for( int i=0; i<pThatTable.fColumnNames.size(); i++ ) {
							String colName = (String)oldToNew.get( makeKey( pThatTable.fTableName, pThatTable.fColumnNames.get( i ) ) );
							result.setValue( colName, pThatTable.getValue( (String)pThatTable.fColumnNames.get( i ) ) );							
						}
					// Stops at the first row past the run of equal values, or at the end of the
					// table.
					notDone = pThatTable.next() && matchVal.equals( pThatTable.getValue( pThatJoinColumnName ) );
				}
			}	
		}
		return result;
    }
	
	/**
	 * extract
	 * 
	 * Replaces each column in pFromColumnNames to name in pToColumnNames and
	 * returns a new MemoryTable with just those columns
	 * 
	 * List sizes must match.
	 * 
	 * If pToColumnNames is null or empty, then this method just
	 * returns the From Columns exactly as specified
	 * 
	 * The new empty memory table name is this name + "_extract"
	 * 
	 * Copies pFromColumnNames into pToColumnNames
	 * 
	 * @param pFromColumnNames
	 * @param pToColumnNames
	 * @return MemoryTable
	 */
	public MemoryTable extract( String pFromColumnNames, String pToColumnNames) {
		if( StringUtil.nil( pFromColumnNames ) ) {
			throw new IllegalArgumentException( "pFromColumnNames must contain column names!" );
		}
		// Without target names, columns keep their source names.
		String toColumnNames = StringUtil.nil( pToColumnNames ) ? pFromColumnNames : pToColumnNames;
		List fromCols = StringUtil.split( pFromColumnNames );		
		List toCols   = StringUtil.split( toColumnNames );
		if( fromCols.size() != toCols.size() ) {
			throw new IllegalArgumentException( "pFromColumnNames and pToColumnNames must have the same number of entries!" );
		}		
		MemoryTable result = new MemoryTable( fTableName + "_extract", toColumnNames );
		
		this.first();
		while( this.next() ) {
			result.addRow();
			for( int i=0; i<fromCols.size(); i++ ) {
				// Copies by position: the i-th source column fills the i-th target column, so from
				// a,b to x,y puts a into x and b into y.
				result.setValue( (String)toCols.get( i ), getValue( (String)fromCols.get( i ) ) );
			}
		}	
		return result;
	}
	
	public MemoryTable extract( String pFromColumnNames ) {
		return extract( pFromColumnNames, null );
	}

	
	public boolean isValidRow() {
		return (fCurrentRow >= 0) && (fCurrentRow < fValues.size());
	}
	
	private String makeKey( String pTableName, Object pColumnName ) {
		return pTableName + "." + (String)pColumnName;
	}
	
	private static class RowComparator implements Comparator {
	    
		private int fColIndex;
		private boolean fAscending;
	    
	    public RowComparator(int colIndex, boolean ascending) {
			fColIndex = colIndex;
			fAscending = ascending;
	    }
	    
	    public int compare(Object first, Object second) {
	        String a0s = safeElement( (String[])first );
	        String a1s = safeElement( (String[])second );	        
	        // Multiplying by -1 reverses the order for descending sorts.
	        return (fAscending ? 1 : -1) * a0s.compareTo( a1s );
	    }
	    
		/**
		 * Null rows, missing positions and null cells all sort as the empty string, which orders
		 * before any non-empty string.
		 */
		private String safeElement( String[] e ) {
			if( e == null ) {
				return "";
			}
			if( fColIndex >= e.length ) {
				return "";
			}
			String result = e[fColIndex];
			if( result == null ) {
				result = "";
			}
			return result;
		}
	}
	

	private static class RowLongComparator implements Comparator {
	    
		private int fColIndex;
		private boolean fAscending;
	    
	    public RowLongComparator(int colIndex, boolean ascending) {
			fColIndex = colIndex;
			fAscending = ascending;
	    }
	    
	    public int compare(Object first, Object second) {
	        String[] a0s = (String[])first;
	        String[] a1s = (String[])second;
	        // Long.parseLong throws NumberFormatException for a null or non-numeric cell, which
	        // aborts the sort.
	        long l0 = Long.parseLong( a0s[ fColIndex ] );
	        long l1 = Long.parseLong( a1s[ fColIndex ] );	        
	        return (fAscending ? 1 : -1) * MathUtil.compSignum( l0, l1 );
	    }
	    
	}

	/**
	 * remove row from memory table 
	 *  
	 */
	public void remove() {
		// Stepping back keeps next pointing at the row that followed. Removing row 2 leaves the
		// cursor at 1, and next then moves to the old row 3. An out-of-range cursor removes
		// nothing.
		if( isValidRow() ) {
			fValues.remove( fCurrentRow );
			fCurrentRow--;
		}
	}

	public MemoryTable deepCopy() {
	    // Each row array is copied, so the two tables change independently.
	    MemoryTable result = new MemoryTable(fTableName);
		for (int i=0; i < fValues.size(); i++) {
			result.fValues.add(((String[]) fValues.get(i)).clone());
		}
		for (int i=0; i < fColumnNames.size(); i++) {
			result.fColumnNames.add(fColumnNames.get(i));
		}
		// The cursor position is copied, but the index is not.
		result.fCurrentRow = fCurrentRow;
		return result;
	}
	
	public MemoryTable emptyCopy(String name) {
		// Columns are passed as one joined string and split again by the constructor; no rows are
		// copied.
		return new MemoryTable(name,StringUtil.join(fColumnNames));	
	}

	public MemoryTable emptyCopy() {
		// Like the overload taking a name, this one copies the column names.
		return emptyCopy(fTableName);
	}
}
