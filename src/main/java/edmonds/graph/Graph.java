package edmonds.graph;

import java.util.Iterator;
import java.util.List;

/**
 * <code>Graph</code> is a class that holds constructs and holds an
 * undirected graph.  The vertices and edges are speciffied with
 * <code>addVertex</code> and <code>addEdge</code>.
 */
public class Graph
{
    private EdgeSet edges;
    private VertexSet vertices;

    /**
     * Constructs an empty undirected graph.
     */
    public Graph()
    {
        this( 50 );
    }

    /**
     * Constructs an empty graph with the specified initial capacity.
     * @param initialCapacity The initial number of vertices to allocate
     */
    public Graph( int initialCapacity )
    {
        vertices = new VertexSet( initialCapacity );
        // The capacity argument sizes only the vertex set; the edge set starts with its default.
        edges = new EdgeSet();
    }

    /**
     * Adds an Edge to the graph with the given weight.
     * Duplicates are not allowed.
     * @param vertex1 one vertex of the Edge.
     * @param vertex2 the other vertex.
     * @param weight the weight (cost) of the edge.
     * @return Edge: A reference to the Edge that was added to the graph.
     */
    public Edge addEdge(Vertex vertex1, Vertex vertex2, long weight)
    {
        // If an Edge with the same ends exists, the given weight is dropped and the stored Edge is
        // returned.
        Edge edge = new Edge( vertex1, vertex2, weight );
        Edge edgeInSet = edges.findSetVersionOf( edge );
        if( edgeInSet == null )
        {
            edges.add(edge);
            // Both ends get the same Edge object, so flags and weight set through either are
            // shared.
            vertex1.addEdge( edge );
            vertex2.addEdge( edge );
            return edge;
        }
        return edgeInSet;
    }

    /**
     * Adds a vertex to the graph.
     * @param vertex The vertex that has been added to the graph.
     */
    public void addVertex(Vertex vertex)
    {
        // No duplicate check: adding the same Vertex twice lists it twice in iterators and counts.
        vertices.add( vertex );
    }

    /**
     * This method will try to find an Edge with the given vertices
     * and return it if it exists or else will return null.
     */
    public Edge findEdge( Vertex vertex1, Vertex vertex2 )
    {
        return edges.findEdge( vertex1, vertex2 );
    }

    /**
     * Get an iterator for all of the Edges composing this graph.
     * @return Iterator: An iterator for the edges of the graph.
     */
    public Iterator getEdgeIterator()
    {
        return edges.iterator();
    }
    
    /**
     * Returns the current number of vertices in the graph.
     * @return int: The current number of vertices in the graph.
     */
    public int getVertexCount()
    {
        return vertices.size();
    }
    
    /**
     * Get an iterator for the Vertices composing this graph.
     * @param isAlgo Wheather only the Vertices not hidden by a Blossom
     * are returned.  See VertexSet.iterator.
     * @return Iterator: An iterator for the vertices of the graph.
     */
    public Iterator getVertexIterator(boolean isAlgo)
    {
        return vertices.iterator(isAlgo);
    }
    
    /**
     * Removes the given Edge from the graph and from the Edge sets of
     * its Vertices.
     */
    public void removeEdge( Edge edge )
    {
        // All three sets find the Edge by its ends, so any Edge with the same ends works as the
        // argument.
        edge.getVertex1().removeEdge( edge );
        edge.getVertex2().removeEdge( edge );
        edges.remove( edge );
    }
    
    /**
     * Removes the given Vertex.  Its Edges are left in place.
     */
    public void removeVertex( Vertex vertex )
    {
        // Its Edges stay in the graph and on the other endpoints, so getEdgeIterator still yields
        // them.
        vertices.remove( vertex );
    }
    
    /**
     * Gets a copy of the list of all of the Vertices in this Graph.
     */
    public List getVertices()
    {
        // The copy is shallow: changing the list does not change the graph, but the Vertices are
        // shared.
        return vertices.getVertices();
    }
    
    /**
     * Returns a string representation of the graph.
     * @return String: A String representation of the graph.
     */
     public String toString()
     {
         String s = "";
         String weightStr = " -> {";
         // Only visible Vertices are printed, while every Edge is, including Edges between hidden
         // Vertices.
         for(Iterator vertices = getVertexIterator(true); vertices.hasNext(); )
         {
             s = s + "\nVertex: " + vertices.next();
         }
         for(Iterator edges = getEdgeIterator(); edges.hasNext(); )
         {
             Edge edge = (Edge) edges.next();
             s = s + "\nEdge:   " + edge;
             weightStr = weightStr + edge.getWeight() + ", ";
         }
         // Drops the trailing ", " after the last weight.
         if (weightStr.endsWith(", "))
             weightStr = weightStr.substring(0, weightStr.length() - 2);
         s = s + "\n" + weightStr + "}";
         return s;
     }
}
