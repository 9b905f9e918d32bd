package edmonds;

import edmonds.graph.Edge;
import edmonds.graph.EdgeSet;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;
import edmonds.jicos.WeightedMatch;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MwpmWithArrays implements MinimumWeightPerfectMatching {
	List<Vertex> vertices;
	int[] mate;
	long[][] weights;
	
	@Override
	public boolean findMatching(Graph graph) {
		vertices = graph.getVertices();
		// An odd vertex count has no perfect matching.
		if(vertices.size() % 2 != 0)
			return false;
		// Index pairs with no edge get a weight above any matching of real edges, so the matching
		// takes one only where no perfect matching exists. Every edge is written to both cells, so
		// the matrix stays symmetric.
		weights = new long[vertices.size()][vertices.size()];
		long absent = 1;
		for(Iterator<Edge> edgeIterator = graph.getEdgeIterator(); edgeIterator.hasNext(); )
			absent += 2 * Math.abs(edgeIterator.next().getWeight());
		for(long[] row : weights)
			Arrays.fill(row, absent);
		
		for(Iterator<Edge> edgeIterator = graph.getEdgeIterator(); edgeIterator.hasNext(); ){
			Edge edge = edgeIterator.next();
			// indexOf returns -1 for an endpoint missing from getVertices, and the array write
			// then throws.
			int index1 = vertices.indexOf(edge.getVertex1());
			int index2 = vertices.indexOf(edge.getVertex2());
			weights[index1][index2] = edge.getWeight();
			weights[index2][index1] = edge.getWeight();
		}
		WeightedMatch wMatch = new WeightedMatch(weights);
		mate = wMatch.weightedMatch(true);
		for(int i=0; i<vertices.size(); i++)
			if(weights[i][mate[i+1]-1] == absent)
				return false;
		return true;
	}

	@Override
	public EdgeSet getMatching() {
		// mate is 1-based: mate[i + 1] holds the 1-based index of the partner of vertex i.
		EdgeSet set = new EdgeSet(mate.length);
		// Every vertex is visited, so each matched pair is added once from each end.
		for(int i=0; i<vertices.size(); i++){
			set.add(new Edge(vertices.get(i), vertices.get(mate[i+1]-1), weights[i][mate[i+1]-1]));
		}
		
		return set;
	}

}
