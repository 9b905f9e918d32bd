package edmonds.graph;

/**
 * <code>Edge</code> is a class that represents an edge between two
 * <code>Vertex</code>s in a <code>Graph</code>.
 */
public class Edge implements Comparable
{
    /**
     * The endpoints of this Edge; <code>vertex1</code> is the smaller one.
     */
    private final Vertex vertex1;
    private final Vertex vertex2;

    /**
     * The weight of this edge as given by the problem.
     */
    private long weight;
    
    /**
     * The Edge that is hiding this one or null.
     */
    private Edge hiddenBy;
    
    /**
     * The Edges that this Edge hides.
     */
    private EdgeSet hides;
    
    /**
     * A flag that specifies wheather or not this Edge has been
     * discovered by the algorithm.
     */
    private boolean visited;
    
    /**
     * Constructs an Edge with the specified Vertices and weight.  Also,
     * the Vertices are placed in order:  <code>vertex1</code> is the
     * smaller Vertex.
     * @param vertex1 one vertex of the Edge
     * @param vertex2 the other vertex
     */
    public Edge(Vertex vertex1, Vertex vertex2, long weight)
    {
        // Ordering the ends by id makes {a,b} and {b,a} the same Edge for compareTo, equals,
        // hashCode and EdgeSet lookups. Equal ends take the else branch with the same result.
        if( vertex1.compareTo( vertex2 ) < 0 )
        {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
        }
        else
        {
            this.vertex1 = vertex2;
            this.vertex2 = vertex1;
        }
        this.weight = weight;
        
        //
        // Edges built with Long.MIN_VALUE are only lookup or Blossom
        // placeholders; resetting the flag for them would discard any info
        // we already have about wheather or not the algorithm has visited
        // this Edge.
        //
        if( weight != Long.MIN_VALUE )
        {
            // For a real Edge this also clears the flag held by any Blossom hiding an end.
            setVisited( false );
        }
    }
    
    /**
     * Compares this Edge with <code>o</code>.
     * @param o An Edge to compare this Edge to.
     * @return int: Returns zero if these Edges are equal, a value greater
     * than zero if this Edge is "greater", or a value less than zero if this
     * Edge is "less".
     */
     public int compareTo( Object o )
     {
        // Ordering is by vertex1 then vertex2. Weight and the visited flag take no part, so a
        // placeholder matches the real Edge with the same ends.
        if( o == null )
        {
            throw( new NullPointerException() );
        }
        if( ! ( o instanceof Edge ) )
        {
            throw( new ClassCastException() );
        }
        
        int rc;
        if( (rc = vertex1.compareTo( ((Edge)o).vertex1 )) != 0 )
        {
            return rc;
        }
        return vertex2.compareTo( ((Edge)o).vertex2 );
    }
    
    /**
     * Compares this Edge to <code>o</code>.
     * @param o The Object to compare this Edge with.
     * @return boolean: Returns true only if <code>o</code> is an Edge whose
     * Vertex "1" and Vertex "2" are equal to those of this Edge.
     */
     public boolean equals(Object o)
     {
        return ( o instanceof Edge ? compareTo( o ) == 0 : false );
     }
    
    /**
     * Returns the first vertex of the Edge.
     * @return Vertex: the first vertex of the Edge
     */
    public Vertex getVertex1()
    {
        return vertex1;
    }

    /**
     * Returns the second vertex of the Edge.
     * @return Vertex: the second vertex of the Edge
     */
    public Vertex getVertex2()
    {
        return vertex2;
    }
    
    /**
     * Returns the weight of the Edge.
     * @return long: the weight of the Edge - Long.MIN_VALUE marks a
     * placeholder Edge
     */
    public long getWeight()
    {
        return weight;
    }
    /**
     * Adds an Edge to the set of Edges that are hidden by this Edge
     */
    protected void addHides(Edge edge)
    {
        if(hides == null)
        {
            hides = new EdgeSet();
        }
        hides.add(edge);
        // Keeps the back link in step, so getHiddenBy of the added Edge returns this one.
        edge.hiddenBy = this;
    }
    /**
     * Returns the other vertex of the Edge.
     * requirement: vertex is one of the Edge's vertices
     * @param vertex one of the vertices of the Edge
     * @return Vertex: the other vertex of the Edge
     */
    public Vertex getOtherVertex(Vertex vertex)
    {
        // If vertex is not an endpoint, vertex1 is returned.
        return vertex1.equals(vertex) ? vertex2 : vertex1;
    }
    
    /**
     * Gets a hash value for this Edge.  The hash value is just vertex1
     * XOR'd with vertex2.
     */
    public int hashCode()
    {
        // XOR is symmetric and uses only the ends, so it agrees with equals. An Edge from a Vertex
        // to itself hashes to 0.
        return vertex1.hashCode() ^ vertex2.hashCode();
    }
    
    /**
     * Returns the Edge that is hiding this one, or null if there is none.
     */
    public Edge getHiddenBy()
    {
        return hiddenBy;
    }
    
    /**
     * Specifies wheather or not this Edge has been discovered
     * by the algorithm yet.<P>
     * If one of the Vertices is hidden in a Blossom, the flag is kept
     * by the outer-most Blossom; otherwise it is kept in this Edge.
     * @return boolean whether or not the Edge has been discovered.
     */
    public boolean isVisited()
    {
        //
        // If one of the Vertices is hidden, we look in the outer-most
        // Vertex that is hiding it.  This Blossom should have the
        // "visited" flag for this Edge, keyed by the outer-most Vertices.
        // 
        // If neither is hidden, this Edge is in the original graph.
        //
        if( vertex1.getHiddenBy() != null )
        {
            // vertex1 is hidden by something, so the "visited" boolean
            // is hidden in that Blossom.
            visited = ((Blossom)
                    vertex1.getOuterMostVertex()).getEdgeVisited(
                            vertex1.getOuterMostVertex(),
                            vertex2.getOuterMostVertex() );
            // The copy kept in the field is what gets returned once neither end is hidden.
            return visited ;
        }
        else if( vertex2.getHiddenBy() != null )
        {
            // vertex2 is hidden by something, so the "visited" boolean
            // is hidden in that Blossom.
            visited = ((Blossom)
                    vertex2.getOuterMostVertex()).getEdgeVisited(
                            vertex1.getOuterMostVertex(),
                            vertex2.getOuterMostVertex() );
            return visited ;
        }
        else
        {
            // Neither vertex is hidden, so the "visited" boolean is
            // stored in the edge.
            return visited;
        }
    }

    /**
     * Speciffies wheather or not this Edge has been discovered by
     * the algorithm.
     * @see #isVisited()
     */
    public void setVisited( boolean visited )
    {
        // The field is set as well, so the flag is still there after the Blossoms release the
        // ends.
        this.visited = visited;
        if( vertex1.getHiddenBy() != null )
        {
            ((Blossom)vertex1.getOuterMostVertex()).setEdgeVisited(
                    vertex1.getOuterMostVertex(), vertex2.getOuterMostVertex(), visited );
        }
        // This is not an else: when the ends lie in two different Blossoms, both record the flag,
        // keyed by the same outer-most pair.
        if( vertex2.getHiddenBy() != null )
        {
            ((Blossom)vertex2.getOuterMostVertex()).setEdgeVisited(
                    vertex1.getOuterMostVertex(), vertex2.getOuterMostVertex(), visited );
        }
    }
    

    /**
     * Returns a string representation of this Edge.
     * @return String: A String representation of this Edge.
     */
     public String toString()
     {
         return  "{" +
                 vertex1.getUserObject() + ", " +
                 vertex2.getUserObject() + ", " +
                 Long.toString( weight ) + "}";
     }
     
    /**
     * Sets the weight of this Edge.
     * @see #getWeight()
     */
    public void setWeight( long weight )
    {
        // Weight is not part of the ordering, so changing it leaves the Edge's place in any
        // EdgeSet valid.
        this.weight = weight;
    }
}
