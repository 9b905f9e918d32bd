package goblin.client.models.helper;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helper for visualizing connections in the tables using box-drawing characters.
 */
public class ConnectionVisualizationHelper {
	public static final char HORIZONTAL_LINE = '\u2500';
	public static final char VERTICAL_LINE = '\u2502';
	public static final char CROSSING_LINES = '\u253c';
	public static final char CORNER_TOP_RIGHT = '\u2510';
	public static final char CORNER_BOTTOM_RIGHT = '\u2518';
	public static final char ERROR = 'X';
	
	/**
	 * Endpoints are normalized so from <= to, and level stays -1 until computeLevel runs. Ordering
	 * puts shorter spans first, then smaller end.
	 */
	private static class Connection implements Comparable<Connection> {
		private int from;
		private int to;
		private int level;
		
		public Connection( int from, int to ) {
			if( from <= to ) {
				this.from = from;
				this.to = to;
			} else {
				this.to = from;
				this.from = to;
			}
			this.level = -1;
		}

		public void computeLevel( Set<Connection> others ) {
			level = 0;
			for( Connection connection : others ) {
				// A connection sits one level above the highest connection with an endpoint
				// strictly inside it. The set iterates shorter spans first, so those inner levels
				// are already final; the ones after this connection are not looked at, so a second
				// compute gives the same levels.
				if( connection == this ) break;
				if( connection.level >= level && ( this.contains( connection.from ) || this.contains( connection.to ) ) ) level = connection.level + 1;
			}
		}
		
		/**
		 * @param whichConnection <code>true</code> if we want to check the start, <code>false</code> to check the end
		 * @return <code>true</code> iff <code>pos</code> is the checked start or end of this connection
		 */
		public boolean isStartOrEnd( boolean whichConnection, int pos ) {
			// start : end
			return pos == ( whichConnection ? from : to );
		}

		public boolean contains( int pos ) {
			return from < pos && pos < to;
		}
		
		@Override
		public boolean equals( Object obj ) {
			if( obj instanceof Connection ) {
				Connection other = (Connection)obj;
				return from == other.from && to == other.to;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// The TreeSet uses compareTo rather than this hash, so a second connection with the
			// same endpoints is dropped.
			return ( from << 16 ) | to;
		}
		
		public int compareTo( Connection other ) {
			// Equal spans are ordered by end: (0,3) comes before (2,5).
			int diff = (to - from) - (other.to - other.from);
			if( diff == 0 ) return to - other.to;
			return diff;
		}
	}
	
	private SortedSet<Connection> connections;
	
	public ConnectionVisualizationHelper() {
		this.connections = new TreeSet<Connection>();
	}
	
	/**
	 * Add a connection to the helper. The end points may be given in any order.
	 * @param from - the starting point of the connection
	 * @param to - the ending point of the connection
	 */
	public void addConnection( int from, int to ) {
		connections.add( new Connection( from, to ) );
	}
	
	public void clear() {
		connections.clear();
	}
	
	/**
	 * Must be called again after adding connections, because getConnectionString draws unset
	 * levels (-1) as ERROR.
	 */
	public void compute() {
		for( Connection connection : connections ) {
			connection.computeLevel( connections );
		}
	}
	
	/**
	 * Builds the line drawing for the given row position.
	 */
	public String getConnectionString( int pos ) {
		int mode = -1, end = -1;
		boolean whichConnection = false;
		for( Connection connection : connections ) {
			if( connection.contains( pos ) ) mode = Math.max( mode, connection.level );
			if( connection.isStartOrEnd( true, pos ) ) {
				end = connection.level;
				whichConnection = true;
			}
			if( connection.isStartOrEnd( false, pos ) ) {
				end = connection.level;
				whichConnection = false;
			}
			// If several connections end at this row, the last one iterated decides the corner and
			// its level.
			mode = Math.max( mode, end );
		}
		if( mode == -1 ) return "";
		StringBuilder temp = new StringBuilder( 2 * mode );
		// Each level uses two characters, so a row with mode 1 is four characters wide.
		for( int i = 0; i <= mode; i++ ) temp.append( "  " );
		// An endpoint row draws a horizontal run out to its level, closed by a top-right corner at
		// a start or bottom-right at an end.
		for( int i = 0; i <= end; i++ ) {
			temp.setCharAt( 2 * i, HORIZONTAL_LINE );
			if( i == end ) temp.setCharAt( 2 * i + 1, whichConnection ? CORNER_TOP_RIGHT : CORNER_BOTTOM_RIGHT );
			else temp.setCharAt( 2 * i + 1, HORIZONTAL_LINE );
		}
		for( Connection connection : connections ) {
			if( connection.contains( pos ) ) {
				// Connections passing through this row draw a vertical line in their column, or a
				// crossing where the horizontal run passes over it.
				if( connection.level != -1 ) temp.setCharAt( 2 * connection.level + 1, connection.level > end ? VERTICAL_LINE : CROSSING_LINES );
				else temp.setCharAt( 0, ERROR );
			}
		}
		return temp.toString();
	}
	
	/**
	 * Counts the leading horizontal line segments of a connection string.
	 */
	public static int getLevel( String value ) {
		if( value == null ) return 0;
		int level = 0;
		// Only even positions are checked, so an endpoint row at level 1 ("──" then "─┐") yields
		// 2.
		for( int i = 0; i < value.length(); i += 2 ) {
			if( value.charAt( i ) == HORIZONTAL_LINE ) level++;
			else break;
		}
		return level;
	}
}
