package edmonds.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The EdgeSet is a set of Edges.  An EdgeSet works just like a set is
 * expected to work, except that it operates on a sorted ArrayList (hack)
 * to speed access to it.
 */
public class EdgeSet implements Iterable<Edge>
{
    private LocalList vector;
    
    /**
     * Constructs an empty EdgeSet
     */
    public EdgeSet()
    {
        this( 50 );
    }
    
    /**
     * Constructs an empty EdgeSet with the specified initial capacity.
     */
    public EdgeSet( int initialCapacity )
    {
        vector = new LocalList( initialCapacity );
    }
    /**
     * Adds an Edge to this EdgeSet.
     * @return true if the Edge was actually added, or false if the Edge
     * is already in this EdgeSet.
     */
    public boolean add( Object edge )
    {
        return vector.add( edge );
    }
    /**
     * Removes an element from this EdgeSet.
     */
    public void remove( Object object )
    {
        vector.remove( object );
    }
    /**
     * Finds the Edge represented by the given vertices if it is in this
     * EdgeSet or returns null if the edge is not in this EdgeSet.
     */
    public Edge findEdge( Vertex vertex1, Vertex vertex2 )
    {
        // The probe uses Long.MIN_VALUE so that building it never clears a visited flag held by a
        // Blossom.
        return findSetVersionOf( new Edge( vertex1, vertex2, Long.MIN_VALUE ) );
    }
    /**
     * Gets the version of the given Edge which is in this EdgeSet or
     * null of the given Edge is not in this EdgeSet.
     */
    public Edge findSetVersionOf( Edge edge )
    {
        // The match is by endpoints only, so the stored Edge may differ from the argument in
        // weight and flags.
        int index = vector.indexOf( edge );
        return ( index >= 0 ? (Edge)vector.get( index ) : null );
    }
    /**
     * Gets an iterator over the Edges in this EdgeSet.
     */
    public Iterator<Edge> iterator()
    {
        return vector.iterator();
    }
    /**
     * Returns the number of Edges in this EdgeSet.
     */
    public int size()
    {
        return vector.size();
    }
    /**
     * Returns the first Edge of this EdgeSet; the EdgeSet must not be empty.
     */
    public Edge getFirstEdge()
    {
        // Throws IndexOutOfBoundsException on an empty set. Being sorted, this is the Edge with
        // the smallest vertex1, then the smallest vertex2.
        return (Edge)vector.get( 0 );
    }

    /**
     * The <code>LocalList</code> is an extension of <code>ArrayList</code>
     * that implements a binary search in <code>indexOf(Object)</code>
     * and <code>add(Object)</code>.
     * This class is used to store the EdgeSet in an EdgeSet object.
     */
    private static class LocalList extends ArrayList
    {
        /**
         * Constructs a list with the given capacity.
         */
        public LocalList( int initialCapacity )
        {
            super( initialCapacity );
        }
        /**
         * Adds an object to this list in sorted position.  Just like
         * Vector.add, but duplicates are not allowed.
         */
        public boolean add( Object o )
        {
            // binarySearch requires the list to stay sorted. Only this method inserts, and always
            // at the search's insertion point.
            int index = indexOf( o );
            if( index < 0 )
            {
                // A miss returns -(insertion point) - 1, so -3 means insert at 2.
                add( - ( index + 1 ), o );
                return true;
            }
            return false;
        }
        /**
         * Sees wheather or not this list contains an object which compares
         * equal to the given object.
         */
        public boolean contains( Object o )
        {
            return ( indexOf( o ) >= 0 );
        }
        
        /**
         * Searches for the given argument with a binary search, using the
         * natural ordering of the elements.
         */
        public int indexOf( Object o )
        {
            return Collections.binarySearch( this, o );
        }
        /**
         * Removes the first occurrence of the argument from this list, if it
         * is present.
         */
        public boolean remove( Object o )
        {
            // Removing by index keeps the rest in order, so no re-sort is needed.
            int index = indexOf( o );
            if( index >= 0 )
            {
                remove( index );
                return true;
            }
            return false;
        }
    }
}
