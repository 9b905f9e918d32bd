/*
 * Stand-in for the third-party edmonds.jicos.WeightedMatch, which no registry serves.
 * Written from its only caller, edmonds.MwpmWithArrays: a minimum total weight perfect matching
 * of the complete graph given by a symmetric weight matrix. The work is handed on to JGraphT's
 * blossom V implementation, which is exact for the edge weights the pairing produces (below 1e10).
 */
package edmonds.jicos;

import org.jgrapht.alg.matching.blossom.v5.KolmogorovWeightedPerfectMatching;
import org.jgrapht.alg.matching.blossom.v5.ObjectiveSense;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

public class WeightedMatch {
	private final long[][] weights;

	/**
	 * @param weights symmetric n x n matrix; weights[i][j] is the cost of pairing i with j. It is
	 *            not changed.
	 */
	public WeightedMatch(long[][] weights) {
		this.weights = weights;
	}

	/**
	 * @param minimize true for a minimum, false for a maximum total weight.
	 * @return 1-based mate array: mate[i] is the 1-based partner of vertex i (1..n); mate[0] is
	 *         unused.
	 */
	public int[] weightedMatch(boolean minimize) {
		int n = weights.length;
		int[] mate = new int[n + 1];
		if (n == 0)
			return mate;
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
		for (int i = 0; i < n; i++)
			graph.addVertex(i);
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				graph.setEdgeWeight(graph.addEdge(i, j), (double) weights[i][j]);
		KolmogorovWeightedPerfectMatching<Integer, DefaultWeightedEdge> matching = new KolmogorovWeightedPerfectMatching<Integer, DefaultWeightedEdge>(
				graph, minimize ? ObjectiveSense.MINIMIZE : ObjectiveSense.MAXIMIZE);
		for (DefaultWeightedEdge edge : matching.getMatching().getEdges()) {
			int a = graph.getEdgeSource(edge);
			int b = graph.getEdgeTarget(edge);
			mate[a + 1] = b + 1;
			mate[b + 1] = a + 1;
		}
		return mate;
	}
}
