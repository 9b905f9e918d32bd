package edmonds.test.BruteForce;

import edmonds.graph.Edge;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Test all combination of vertices to match to find minimum weight perfect
 * matching. This method will sure spend a lot of time for large data set.
 * (n!/(n-2)/...) Use for test of edmonds algorithm.
 */
public class BruteForceMatcher {

	public long bestWeight;

	public long count;

	private Graph graph;

	private Edge[] edges;

	public Edge[] bestEdges;

	public BruteForceMatcher() {
		edges = null;
		bestEdges = null;
	}

	public void findBestWeight(Graph graph) {

		this.graph = graph;

		/*
		 * build an array for the possible edges in the solution
		 */
		edges = new Edge[graph.getVertexCount() / 2];
		// A perfect matching has vertexCount/2 edges; each recursion level fills one slot.
		bestEdges = new Edge[graph.getVertexCount() / 2];

		List vertices = new Vector();
		for (Iterator itVt = graph.getVertexIterator(false); itVt.hasNext();) {
			vertices.add(itVt.next());
		}

		bestWeight = Long.MAX_VALUE;
		count = 0;

		testPairing(0, vertices, 0);
	}

	private long getWeight(Vertex v1, Vertex v2) {
		return graph.findEdge(v1, v2).getWeight();
	}

	/**
	 * Pairs the last vertex with each remaining vertex in turn and recurses on the rest. For n
	 * vertices this visits (n-1)(n-3)...1 pairings; 6 vertices give 15.
	 */
	private void testPairing(long weight, List list, int level) {

		int size = list.size();

		/*
		 * if no more vertex left, then check the best weight
		 */
		if (size - 1 < 0) {

			if (bestWeight > weight) {
				bestWeight = weight;
				count = 1;

				/*
				 * save the best matching edges
				 */
				System.arraycopy(edges, 0, bestEdges, 0, edges.length);

			} else if (bestWeight == weight) {
				// Counts matchings that tie the best weight.
				count++;
			}

			/*
			 * check the current weight and stop the search if the current
			 * weight is larger than best one
			 */

		} else if (bestWeight >= weight) {

			Vertex vx = (Vertex) list.get(size - 1);
			Vertex vy = (Vertex) list.get(0);
			// Weight 0 is a placeholder; this edge only records the pair.
			edges[level] = new Edge(vx, vy, 0L);

			List v2 = new Vector(list.subList(1, size - 1));

			testPairing(weight + getWeight(vx, vy), v2, level + 1);

			int listSize = v2.size();
			// Swaps the previous partner back into v2 so it always holds the unpaired vertices.
			// For example, with [a,b,c,d], vx=d and v2=[b,c]; vi=0 makes vy=b with v2=[a,c], and
			// vi=1 makes vy=c with v2=[a,b].
			for (int vi = 0; vi < listSize; vi++) {
				Vertex t = vy;
				vy = (Vertex) v2.get(vi);
				v2.set(vi, t);

				edges[level] = new Edge(vx, vy, 0L);

				testPairing(weight + getWeight(vx, vy), v2, level + 1);
			}

		}

	}

}
