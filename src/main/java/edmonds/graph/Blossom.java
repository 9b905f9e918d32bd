package edmonds.graph;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Blossom class is a subclass of Vertex that contains other Vertices
 * in a cycle.  Note:  the cycle is implied in how the Vertices are visited
 * by <code>getCycleIterator()</code>, so the cycle could be a terrible
 * "traveling-salesman" route!
 * <BR>The Blossom <b>hides</b> its contained Vertices and does not appear
 * in the Iterator of the Graph that contains it.
 */
public class Blossom extends Vertex
{
    /**
     * Number of Blossoms that have been created.
     */
    private static int number = 0;
    /**
     * The Vertices in this cycle, in cycle order.
     */
    private ArrayList cycle = new ArrayList();
    /**
     * The Edges which have this Vertex as a vertex
     */
    private EdgeSet edges;
    
    /**
     * Adds <code>vertex</code> to this Blossom's cycle and hides it.
     */
    public void addToCycle( Vertex vertex )
    {
        // Adding a vertex also hides it, so from then on its state and outer-most vertex come from
        // this Blossom.
        cycle.add( vertex );
        vertex.setHiddenBy( this );
    }
    
    /**
     * Adds to <code>set</code> every Edge of the Vertices in the cycle
     * whose outer-most endpoints differ, expressed between those
     * outer-most Vertices.
     */
    private void getEdges( EdgeSet set )
    {
        // Walks nested Blossoms down to plain Vertices, because only those hold the Edges of the
        // original graph.
        for( Iterator it = cycle.iterator(); it.hasNext(); )
        {
            Vertex vertex = (Vertex)it.next();
            if( vertex instanceof Blossom )
            {
                ((Blossom)vertex).getEdges( set );
            }
            else
            {
                for( Iterator edges = vertex.getEdgeIterator(); edges.hasNext(); )
                {
                    Edge edge = (Edge)edges.next();
                    Vertex v1 = edge.getVertex1().getOuterMostVertex();
                    Vertex v2 = edge.getVertex2().getOuterMostVertex();
                    // An Edge whose ends share one outer-most Vertex lies inside a Blossom and is
                    // left out. The set also merges several original Edges to the same outer-most
                    // Vertex into one.
                    if( ! v1.equals( v2 ) )
                    {
                        // Long.MIN_VALUE marks a placeholder, so the Edge constructor keeps the
                        // visited flag it would otherwise reset.
                        set.add( new Edge( v1, v2, Long.MIN_VALUE ) );
                    }
                }
            }
        }
    }

    /**
     * Speciffies that all Edges of this Blossom
     * have not been visited yet.
     * @see Edge#setVisited(boolean)
     */
    public void clearVisited()
    {
        // Dropping the cache resets every visited flag, since setEdgeVisited and getEdgeIterator
        // rebuild it fresh.
        edges = null;
    }
    
    /**
     * Gets an iterator of the Edges connecting this Blossom to other
     * outer-most Vertices.
     */
    public Iterator getEdgeIterator()
    {
        // Built lazily and reused until clearVisited, so the set shows the outer-most Vertices as
        // they were when it was built.
        if( edges == null )
        {
            edges = new EdgeSet();
            getEdges( edges );
        }
        return edges.iterator();
    }
    /**
     * Gets an <code>Iterator</code> of the Vertices in this Blossom's cycle.
     */
    public Iterator getCycleIterator()
    {
        return cycle.iterator();
    }
    /**
     * Gets the number of Vertices in the cycle.
     */
    public int getCycleLength()
    {
        return cycle.size();
    }
    /**
     * Gets the index a given vertex in this cycle.
     */
    public int getCycleIndexOf( Vertex vertex )
    {
        return cycle.indexOf( vertex );
    }
    /**
     * Gets the "i"th element of the cycle.  Note that "i" will wrap around
     * to give the element you want.  I.e. <code>getCycletElement(0)</code>
     * will be the same as <code>getCycleElement(getCycleLength())</code>.
     * <BR>This method can also return elements to the left of 0.
     * I.e. <code>getCycleElement(-1)</code>
     * will return the same as <code>getCycleElement(getCycleLenth()-1)
     * </code>.
     */
    public Vertex getCycleElement( int i )
    {
        // Java's % keeps the sign of i, so negatives are shifted up: with 5 Vertices, 7 gives 2
        // and -1 gives -1 + 5 = 4. An empty cycle makes % throw ArithmeticException.
        int index = i % cycle.size();
        if( index < 0 )
        {
            index += cycle.size();
        }
        return (Vertex)cycle.get( index );
    }
    
    /**
     * Speciffies wheather an Edge has been visited by the algorithm.
     * @see Edge#setVisited(boolean)
     */
    protected void setEdgeVisited( Vertex vertex1, Vertex vertex2, boolean visited )
    {
        // The same lazy build as getEdgeIterator, so a flag set first is stored alongside all the
        // other Edges.
        if( edges == null )
        {
            edges = new EdgeSet();
            getEdges( edges );
        }
        
        Edge edge = edges.findEdge( vertex1, vertex2 );
        // A pair missing from the set gets a placeholder Edge so the flag has somewhere to live.
        if( edge == null )
        {
            edge = new Edge( vertex1, vertex2, Long.MIN_VALUE );
            edges.add( edge );
        }
        edge.setVisited( visited );
    }
    
    /**
     * Speciffies wheather or not an Edge has been visited by the algorithm.
     * @see Edge#isVisited()
     */
    protected boolean getEdgeVisited( Vertex vertex1, Vertex vertex2 )
    {
        // With no cache yet, nothing in this Blossom has been visited.
        if( edges == null )
        {
            return false;
        }
        Edge edge = edges.findEdge( vertex1, vertex2 );
        if( edge == null )
        {
            edge = new Edge( vertex1, vertex2, Long.MIN_VALUE );
            edges.add( edge );
        }
        return edge.isVisited();
    }
    
    /**
     * Unhides all of this Blossom's children.
     */
    public void unHideChildren()
    {
        // Only the direct children are unhidden; Vertices inside nested Blossoms stay hidden by
        // those Blossoms.
        for( Iterator vertices = cycle.iterator(); vertices.hasNext(); )
        {
            ((Vertex)vertices.next()).setHiddenBy( null );
        }
    }
    
    /**
     * Returns the Inner-most Vertex in this Blossom that has an Edge
     * who's otherVertex is <code>out</code>.  If there is no such
     * Vertex, returns null.
     */
    public Vertex findInnerVertexTo( Vertex out )
    {
        for( Iterator vertices = cycle.iterator(); vertices.hasNext(); )
        {
            Vertex vertex = (Vertex)vertices.next();
            // Nested Blossoms are searched in cycle order, so the result is always a Vertex that
            // is not a Blossom, or null.
            if( vertex instanceof Blossom )
            {
                Vertex inVertex = ((Blossom)vertex).findInnerVertexTo( out );
                if( inVertex != null )
                {
                    return inVertex;
                }
            }
            else
            {
                Iterator edges = vertex.getEdgeIterator();
                while( edges.hasNext() )
                {
                    Vertex otherVertex =
                            ((Edge)edges.next()).getOtherVertex( vertex );
                    // Compares by outer-most Vertex, since out may be a Blossom hiding the Edge's
                    // other end.
                    if( otherVertex.getOuterMostVertex().equals( out ) )
                    {
                        return vertex;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a string representation of this Vertex.
     * @return String Returns a string representation of this Vertex.
     */
     public String toString()
     {
         return  "(" +
                 getUserObject() + " " +
                 cycle.toString() + ",  " +
                 Long.toString( getValue() ) +
                 ", " + getStateStr() + ", " + getMStr() + ")";
     }
     
     public Blossom()
     {
         // The pre-increment names the first default Blossom "B1". The counter is static and
         // shared by all Blossoms.
         this( "B" + ++number );
     }
     
     public Blossom( Object userObject )
     {
         super( userObject );
     }
}
