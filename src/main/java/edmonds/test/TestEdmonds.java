package edmonds.test;

import edmonds.MinimumWeightPerfectMatching;
import edmonds.MwpmWithObjects;
import edmonds.graph.Edge;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;

import java.util.Iterator;

/**
 * Test the correctness of Brute Force Search or check the result of minimum
 * weight perfect matching
 */
public class TestEdmonds {

	private Graph graph;

	private MinimumWeightPerfectMatching matcher;

	/**
	 * Create the graph with one vertex per row of the weight matrix and edges
	 * weighted by the matrix entries, and return the generating elapsed time
	 * in millisecond.
	 * 
	 * @param weight
	 *            weight matrix
	 * @return elapsed time
	 */
	private long setupTestCase(long[][] weight) {
		long startMillis = System.currentTimeMillis();

		int vertexCount = weight.length;
		Vertex vertices[] = new Vertex[vertexCount];
		graph = new Graph();
		for (int vi = 0; vi < vertexCount; vi++) {
			vertices[vi] = new Vertex(Integer.toString(vi));
			graph.addVertex(vertices[vi]);
		}
		// Only the upper triangle (i < j) is read, giving one edge per unordered pair, so the
		// diagonal and weight[j][i] are ignored.
		for (int i = 0; i < vertices.length - 1; i++) {
			for (int j = i + 1; j < vertices.length; j++) {
				graph.addEdge(vertices[i], vertices[j], weight[i][j]);
			}
		}

		// A new matcher is built for each setup, so no state carries over between test cases.
		matcher = new MwpmWithObjects();

		return System.currentTimeMillis() - startMillis;
	}

	private long computeMatching() {
		long startMillis = System.currentTimeMillis();

		matcher.findMatching(graph);

		return System.currentTimeMillis() - startMillis;
	}

	private long getTotalWeight() {
		// The sum of matched edge weights is what gets compared with the brute-force bestWeight
		// for the same matrix.
		long total = 0;
		for (Iterator itEd = matcher.getMatching().iterator(); itEd.hasNext();) {
			Edge edge = (Edge) itEd.next();
			total += edge.getWeight();
		}
		return total;
	}

	/*
	 * Run test and return total weight
	 */
	public long runTestCase(long[][] weight) {
		setupTestCase(weight);
		computeMatching();

		return getTotalWeight();
	}

}
