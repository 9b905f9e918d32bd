package edmonds.graph;

import java.util.Iterator;

/**
 * The <code>Vertex</code> class represents a vertex in a <code>Graph</code>.
 * A <code>Vertex</code> is a "wrapper" for a user object.
 * <p/>
 * Each <code>Vertex</code> has an id that stays the same even if a subclass
 * (such as a <code>Blossom</code>) hides it.
 */
public class Vertex implements Comparable
{
    public static final int STATE_POSITIVE = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_NEGATIVE = -1;

    /**
     * The index that will be the id of the next new Vertex.
     */
    private static int idCounter = 0;
    /**
     * The id of this Vertex.  Can be used for fast comparisons and hashing,
     * since this will be unique fore each vertex.
     */
    private final int id;
    /**
     * The Edges which have this Vertex as an endpoint.
     */
    private EdgeSet edges;
    /**
     * The vertex's current l_y value.
     */
    private long value;
    /**
     * The Vertex which this Vertex is currently matched with.
     */
    private Vertex matchedWith;
    /**
     * The state of this Vertex, i.e. it's state may be either
     * STATE_POSITIVE, STATE_NONE, or STATE_NEGATIVE.
     */
    private int state;
    /**
     * The <code>Blossom</code> hiding this <code>Vertex</code>.
     */
    private Vertex hiddenBy;
    /**
     * The user object associated with this vertex
     */
    private Object userObject;
    /**
     * A reference to a corresponding <code>Vertex</code>.
     */
    private Vertex sameAs;

    public Vertex()
    {
        this( null );
    }

    public Vertex( Object userObject )
    {
        this.userObject = userObject;
        // The pre-increment makes ids start at 1 and stay positive. The counter is static and
        // shared by every Vertex, Blossoms included.
        id = ++idCounter;
        edges = new EdgeSet();
    }

    protected void addEdge(Edge edge)
    {
        edges.add( edge );
    }

    protected void removeEdge(Edge edge)
    {
        edges.remove( edge );
    }

    /**
     * Compares this <code>Vertex</code> to <code>o</code>.
     * @param o A Vertex to compare this Vertex to.
     * @return int: returns zero if these Vertices's ids are equal,
     * a negative value if this Vertex's id is less, and a positive
     * value if this Vertex's id is greater.
     */
     public int compareTo( Object o ) {
        if(o == null) throw(new NullPointerException());
        if(! (o instanceof Vertex)) throw(new ClassCastException());
        // Ids are positive, so the difference cannot overflow.
        return id - ((Vertex)o).id;
    }

    /**
     * Compares this <code>Vertex</code> to <code>o</code>.
     * @param o the object to compare this <code>Vertex</code> to.
     * @return boolean: Returns true only if <code>o</code> is a <code>Vertex
     * </code> that has the same id as this <code>Vertex</code>.
     */
     public boolean equals(Object o)
     {
        // Identity is the id alone, so two Vertices with the same user object are still different.
        return ( o instanceof Vertex ? id == ((Vertex)o).id : false );
     }


    public int hashCode()
    {
        return id;
    }

    public Vertex getOuterMostVertex()
    {
        // Follows hiddenBy up through nested Blossoms and returns this when the Vertex is not
        // hidden.
        return hiddenBy == null ? this : hiddenBy.getOuterMostVertex();
    }

    public Iterator getEdgeIterator()
    {
        return edges.iterator();
    }

    public Vertex getSameAs()
    {
        return sameAs;
    }

    public void setSameAs( Vertex sameAs )
    {
        this.sameAs = sameAs;
    }

    public Object getUserObject()
    {
        return userObject;
    }
    public void setUserObject( Object userObject )
    {
        this.userObject = userObject;
    }

    public long getValue()
    {
        return value;
    }
    public void setValue( long value)
    {
        this.value = value;
    }
    public void incrementValue( long delta )
    {
        value += delta;
    }

    public Vertex getHiddenBy()
    {
        return hiddenBy;
    }
    protected void setHiddenBy( Vertex hiddenBy )
    {
        this.hiddenBy = hiddenBy;
    }
    
    protected EdgeSet getEdges()
    {
        return edges;
    }

    public Vertex getMatchedWith()
    {
        return matchedWith;
    }
    public void setMatchedWith( Vertex vertex )
    {
        matchedWith = vertex;
    }
    
    public int getState()
    {
        // A hidden Vertex reports its hiding Blossom's state, which recurses to the outer-most
        // one. Any stored positive or negative value is normalised to 1 or -1.
        return hiddenBy != null ?
                hiddenBy.getState() :
                state > 0 ?
                    STATE_POSITIVE :
                    state < 0 ?
                        STATE_NEGATIVE :
                        STATE_NONE;
    }
    public void setState( int state )
    {
        // Writes also go up to the outer-most Blossom, so a hidden Vertex's own field keeps
        // whatever it held before being hidden.
        if( hiddenBy == null )
        {
            this.state = state;
        }
        else
        {
            hiddenBy.setState( state );
        }
    }
    protected String getStateStr()
    {
        switch( getState() )
        {
            case STATE_NEGATIVE: return "-";
            case STATE_POSITIVE: return "+";
            case STATE_NONE:
            default: return " ";
        }
    }

    protected String getMStr()
    {
        // Requires the partner's user object to be non-null.
        return matchedWith != null ? matchedWith.getUserObject().toString() : " ";
    }

    /**
     * Returns a string representation of this Vertex.
     * @return String Returns a string representation of this Vertex.
     */
     public String toString()
    {
         return "(" +  getUserObject().toString() + ", "
                  + Long.toString(value) +  ", "  + getStateStr() + ", " + getMStr() +  ")";
     }

    public boolean isContainedIn(Blossom b) {
        if(hiddenBy == null) return false;
        // True when b hides this Vertex at any nesting depth.
        return hiddenBy.equals(b) || hiddenBy.isContainedIn(b);
    }

}
