package edmonds;

import edmonds.graph.EdgeSet;
import edmonds.graph.Graph;

/**
 * Contract for a minimum weight perfect matching solver; findMatching must run before getMatching
 * has anything to return.
 */
public interface MinimumWeightPerfectMatching {

	/**
	 * Finds a matching in the graph. Finds a minimum weight perfect matching
	 * (mwpm) in the given graph.
	 * 
	 * @param graph
	 *            An implementation of the Graph.
	 * @return True if a mwpm exists false if not.
	 */
	public boolean findMatching(Graph graph);

	/**
	 * Use only after finding matching.
	 * 
	 * @return EdgeSet which is the minimum weight perfect maching (if exists).
	 */
	// TODO: maybe do we want first check if mwpm exists?
	public EdgeSet getMatching();
}
