package edmonds.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The VertexSet class is used to declare a set of vertices
 * as used in a graph structure
 */
public class VertexSet
{
    /**
     * An ArrayList of Vertices
     */
    private ArrayList vector;
    
    /**
     * Creates a VertexSet with the specified initialCapacity.
     */
    public VertexSet( int initialCapacity )
    {
        vector = new ArrayList( initialCapacity );
    }
    
    /**
     * Creates a VertexSet
     */
    public VertexSet()
    {
        this( 50 );
    }
    
    /**
     * Adds a vertex to the VertexSet
     */
    public void add( Object vertex )
    {
        vector.add( vertex );
    }
    public void remove( Object vertex )
    {
        // Removes the first Vertex equal to the argument by id.
        vector.remove( vertex );
    }
    
    /**
     * Creates an Iterator over the Vertices.
     * isAlgo - if true, only the Vertices not hidden by a Blossom are
     *          returned; otherwise all Vertices are returned.
     */
    public Iterator iterator(boolean isAlgo)
    {
        // The plain iterator supports remove; the visible-only one throws on remove.
        return isAlgo ? new VisibleOnlyIterator() : vector.iterator();
    }
    
    /**
     * Returns the number of vertices in the VertexSet
     */
    public int size()
    {
        return vector.size();
    }
    
    /**
     * Returns a copy of the ArrayList that holds the Vertices in this
     * VertexSet.
     */
    public List getVertices()
    {
        // ArrayList.clone is shallow, so the Vertices themselves are shared.
        return (List)vector.clone();
    }

    /**
     * The VisibleOnlyIterator is a wrapper for the Vector iterator that
     * only returns the shown vertices (i.e. Vertices with
     * getHiddenBy() == null).
     */
    private class VisibleOnlyIterator implements Iterator
    {
        /**
         * The index of the vertex which will be returned by the next call
         * to <code>next()</code>.
         */
        int nextIndex;
        public VisibleOnlyIterator()
        {
            nextIndex = getNextIndex( 0 );
        }
        /**
         * Gets the next index at or after the index the argument.  If there
         * is no such index, returns vector.size() + 1;
         */
        private int getNextIndex( int index )
        {
            // First possibly index at or after <index>;
            if( index == vector.size() )
            {
                // size() + 1 marks the end. hasNext tests nextIndex <= size(), which is true for
                // every real index and false for the marker.
                return index + 1;
            }
            else
            {
                int firstIndex;
                for( firstIndex = index;
                     firstIndex < vector.size() &&
                     ((Vertex)vector.get( firstIndex )).getHiddenBy()
                        != null;
                     firstIndex++
                    );
                return firstIndex < vector.size() ? firstIndex : vector.size() + 1;
            }
        }
        public void remove()
        {
            throw( new UnsupportedOperationException() );
        }
        public boolean hasNext()
        {
            return (nextIndex) <= vector.size();
        }
        public Object next()
        {
            int index = nextIndex;
            // The next visible index is found before returning, so hasNext never scans.
            nextIndex = getNextIndex( index + 1 );
            // Calling next() past the end calls get(size() + 1) and throws
            // IndexOutOfBoundsException.
            return vector.get( index );
        }
    }
}
