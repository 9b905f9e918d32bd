package edmonds.test;

import edmonds.graph.Graph;
import edmonds.graph.Vertex;
import edmonds.test.BruteForce.BruteForceMatcher;

/**
 * Test the correctness of Brute Force Search or check the result of minimum
 * weight perfect matching
 */
public class TestBruteForce {

	private Graph graph;

	private BruteForceMatcher matcher;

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
		// diagonal and weight[j][i] are never used.
		for (int i = 0; i < vertices.length - 1; i++) {
			for (int j = i + 1; j < vertices.length; j++) {
				graph.addEdge(vertices[i], vertices[j], weight[i][j]);
			}
		}

		matcher = new BruteForceMatcher();

		return System.currentTimeMillis() - startMillis;
	}

	private long computeMatching() {
		long startMillis = System.currentTimeMillis();

		matcher.findBestWeight(graph);

		return System.currentTimeMillis() - startMillis;
	}

	private long getTotalWeight() {
		// Minimum total over all perfect pairings that the brute-force search found.
		return matcher.bestWeight;
	}

	/*
	 * Run test and return total weight
	 */
	public long runTestCase(long[][] weight) {
		// The elapsed times from setup and matching are discarded; only the best weight is
		// returned.
		setupTestCase(weight);
		computeMatching();

		return getTotalWeight();
	}

}
