package edmonds;

import edmonds.graph.Blossom;
import edmonds.graph.Edge;
import edmonds.graph.EdgeSet;
import edmonds.graph.Graph;
import edmonds.graph.Tree;
import edmonds.graph.Vertex;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Vertex states: STATE_POSITIVE marks an outer tree vertex, STATE_NEGATIVE an inner one,
 * STATE_NONE a vertex outside the tree.
 * Matching is kept in matchedWith on working-graph copies.
 */
public class MwpmWithObjects implements MinimumWeightPerfectMatching {
	private EdgeSet matching;
	
	/**
	 * Static, so the timers add up across all instances and calls and are never reset.
	 */
	private static long time = 0;
	private static long outerEdgeTime = 0;
	
	
	public long getTime(){
		return time;
	}
	
	public long getOuterEdgeTime(){
		return outerEdgeTime;
	}

	@Override
	public boolean findMatching(Graph graph) {
		// The working graph starts with copies of the vertices but no edges. Edges are added only
		// when one becomes tight.
		Graph workingGraph = prepareWorkingGraph(graph);
		Vertex freeVertex;

		// The finally block runs on both the true and the false return.
		try {
			// while there is at least one free vertex.
			while ((freeVertex = getFreeVertex(workingGraph)) != null) {

				// TODO: remove from here, added so editor can see what the
				// algorithm is doing.
				updateDisplay(workingGraph, graph);

				Tree tree = new Tree(freeVertex);
				freeVertex.setState(Vertex.STATE_POSITIVE);
				Vertex[] augmentingPath;

				OuterLoop: while (true) {

					// Dual updates can leave earlier tight edges with slack, so they are dropped
					// before each search.
					removeWrongEdges(workingGraph);
					augmentingPath = findAugmentingPath(workingGraph, tree);

					// Runs at most once, because the body always breaks out.
					while (augmentingPath != null) {
						setNewMatching(augmentingPath);
						clearFlags(workingGraph);
						break OuterLoop;
					}

					// Augmenting path wasn't found, need to update
					// epsilon.
					Epsilon epsilon = getEpsilon(workingGraph, graph);
					// Values change before the chosen rule acts, so its edge is tight or its
					// blossom value has reached zero when the case runs.
					updateVertexValues(workingGraph, epsilon.getMinEpsilon());

					// Do the following according to minimal epsilon.
					// If epsilon is 2*phi then there is no matching to be found, 
					// but we will wait for case 3 to occur first.
					switch (epsilon.getMinimumIndex()) {
					// Growing the alternating forest.
					case 1:
						Edge edge1 = (Edge) epsilon.getObject(1);
						if (edge1 == null) {
							// A null object here means no rule found a candidate. With all three
							// at Long.MAX_VALUE, the tie goes to rule 1, whose object is null.
							return false;
						}
						Edge superEdge = new Edge(edge1.getVertex1().getSameAs(),
								edge1.getVertex2().getSameAs(), edge1.getWeight());
						// A rule 1 edge has an outer end, and that end becomes x.
						Vertex x = (superEdge.getVertex1().getState() == Vertex.STATE_POSITIVE) ? superEdge
								.getVertex1() : superEdge.getVertex2();
						Vertex y = superEdge.getOtherVertex(x);
						// TODO: what about edges which their vertices have
						// tree.find() == null and are part of the same blossom?
						// perhaps set visited for them too... more research is
						// needed on this subject.
						Edge edge = workingGraph.addEdge(x, y, superEdge.getWeight());

						// The tree holds top-level vertices, so y is lifted to its outermost
						// blossom.
						y = y.getOuterMostVertex();
						TreeNode nodeFromX = tree.addNode(
								y,
								x.getOuterMostVertex().getOuterMostVertex());

						// Unmatched y means the tree path from the root to y is augmenting.
						if (y.getMatchedWith() == null) {
							// TODO: no need for mutable......
							// Got an augmenting path right away.
							augmentingPath = getVertexPathToNode(nodeFromX);
							setNewMatching(augmentingPath);
							clearFlags(workingGraph);
							break OuterLoop;
						}

						// Marking the edge visited stops findAugmentingPath from adding y a second
						// time.
						y.setState(Vertex.STATE_NEGATIVE);
						tree.addNode(y.getMatchedWith(), nodeFromX);
						y.getMatchedWith().setState(Vertex.STATE_POSITIVE);
						edge.setVisited(true);
						break;

					case 2:
						// Shrinking the blossom.
						Edge edge2 = (Edge) epsilon.getObject(2);
						Vertex vertex1 = edge2.getVertex1().getSameAs();
						Vertex vertex2 = edge2.getVertex2().getSameAs();

						// The closing edge must be in the working graph before the cycle is
						// shrunk.
						workingGraph.addEdge(vertex1, vertex2, edge2.getWeight());
						workingGraph.addVertex(shrinkToBlossom(workingGraph,
								tree, vertex1, vertex2));
						break;

					case 3:
						// Expanding the blossom
						Blossom blossom = (Blossom) epsilon.getObject(3);
						expandBlossom(workingGraph, tree, blossom);
						break;
					}
				}
			}
			return true;
		} finally {
			// TODO: remove when done with expansion/shrinking.
			expandAllBlossoms(workingGraph);
			fillMatching(workingGraph, graph);
		}
	}

	/**
	 * Remove edges that are not tight. e.g. edges which have non zero slack.
	 * @param graph
	 */
	private void removeWrongEdges(Graph graph) {
		// TODO: handle blossoms.
		// TODO: maybe remove the list.
		ArrayList<Edge> wrongEdges = new ArrayList<Edge>();

		for (Iterator<Edge> iterator = graph.getEdgeIterator(); iterator
				.hasNext();) {
			Edge edge = iterator.next();
			// Working-graph edges join the copies directly, so sameAs is not followed.
			long slack = getSlack(edge, false);
			if (slack != 0) {
				wrongEdges.add(edge);
			}
		}

		for (Edge edge : wrongEdges) {
			graph.removeEdge(edge);
		}
	}

	/**
	 * Find the "slack" of the edge, if the slack is not zero the edge is not "tight"
	 * and shouldn't exist in the equality subgraph.
	 * @param useSameAs Whether to calculate slack based on super vertices or not.
	 * @return The slack of the edge.
	 */
	private long getSlack(Edge edge, boolean useSameAs) {
		Vertex vertex1 = edge.getVertex1();
		Vertex vertex2 = edge.getVertex2();
		if (useSameAs) {
			vertex1 = vertex1.getSameAs();
			vertex2 = vertex2.getSameAs();
		}

		// If vertex1 is a blossom then the graph will be different and the
		// value of vertex1 will be different from the value of vertex1.SameAs()
		// because of hiding stuff.
		// The weight counts twice, so that the slack of an edge between two outer vertices stays
		// even and rule 2's half of it makes the edge tight.
		long slack = 2 * edge.getWeight() - vertex1.getValue()
				- vertex2.getValue();

		// Only blossoms that hold one end count. The loop stops at the first blossom holding both
		// ends, because it and every blossom above it cancel. Example: weight 10, values 7 and 9,
		// and one blossom of value 2 around vertex1 only gives slack 2.
		for (Blossom blossom = (Blossom) vertex1.getHiddenBy(); blossom != null
				&& !vertex2.isContainedIn(blossom); blossom = (Blossom) blossom
				.getHiddenBy()) {
			slack -= blossom.getValue();
		}

		for (Blossom blossom = (Blossom) vertex2.getHiddenBy(); blossom != null
				&& !vertex1.isContainedIn(blossom); blossom = (Blossom) blossom
				.getHiddenBy()) {
			slack -= blossom.getValue();
		}

		return slack;
	}

	private void fillMatching(Graph workingGraph, Graph realGraph) {
		matching = new EdgeSet();

		// Every vertex is visited, so each matched pair is reached from both ends.
		for (Iterator<Vertex> iterator = workingGraph.getVertexIterator(false); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();

			Vertex matched = vertex.getMatchedWith();
			// Left unmatched when no perfect matching was found and findMatching returns false.
			if (matched == null)
				continue;
			// Edges are looked up in the original graph, so the copies are mapped back through
			// sameAs.
			Edge edge = realGraph.findEdge(vertex.getSameAs(),
					matched.getSameAs());

			matching.add(edge);
		}
	}

	private void expandAllBlossoms(Graph graph) {
		ArrayList<Blossom> blossoms = new ArrayList<Blossom>();
		for (Iterator<Vertex> iterator = graph.getVertexIterator(false); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			if (vertex instanceof Blossom) {
				blossoms.add((Blossom) vertex);
			}
		}
		while (!blossoms.isEmpty()) {
			// Starting from the outermost blossom expands nested blossoms from the outside in.
			// Inner blossoms stay in the list until their own turn.
			Blossom blossom = (Blossom) blossoms.get(0).getOuterMostVertex();
			expandBlossom(graph, null, blossom);
			blossoms.remove(blossom);
			graph.removeVertex(blossom);

		}
	}

	private void updateVertexValues(Graph graph, long epsilon) {
		for (Iterator<Vertex> iterator = graph.getVertexIterator(true); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			// With epsilon 3, an outer value of 5 becomes 8, an inner 5 becomes 2, and an
			// unlabelled vertex is unchanged.
			vertex.incrementValue(vertex.getState() * epsilon);
		}
	}

	private Blossom shrinkToBlossom(Graph graph, Tree tree, Vertex vertex1,
			Vertex vertex2) {
		// TODO: to make this better need to add edge between vertex1/2 and 
		// blossom if one not already exists rather than deleted them if happened to 
		// colide with vertices in blossom.
		Blossom blossom = new Blossom();
		// Both tree paths start at the root. The last shared index is the base of the new blossom.
		TreeNode nodeToVertex1 = tree.findNode(vertex1.getOuterMostVertex());
		TreeNode nodeToVertex2 = tree.findNode(vertex2.getOuterMostVertex());

		Vertex[] vertexPathToNode1 = getVertexPathToNode(nodeToVertex1);
		Vertex[] vertexPathToNode2 = getVertexPathToNode(nodeToVertex2);

		int commonVertexPathIndex = 0;
		// Example: paths [r,a,b,c] and [r,a,d] stop at index 1 (a). The cycle is then a,b,c
		// followed by d.
		while (vertexPathToNode1.length > (commonVertexPathIndex + 1)
				&& vertexPathToNode2.length > (commonVertexPathIndex + 1)
				&& vertexPathToNode1[commonVertexPathIndex + 1]
						.equals(vertexPathToNode2[commonVertexPathIndex + 1])) {
			commonVertexPathIndex++;
		}

		for (int i = commonVertexPathIndex; i < vertexPathToNode1.length; i++) {
			blossom.addToCycle(vertexPathToNode1[i]);
		}

		// The second path is added in reverse and without the base, so the cycle closes back at
		// the base.
		for (int i = vertexPathToNode2.length - 1; i > commonVertexPathIndex; i--) {
			blossom.addToCycle(vertexPathToNode2[i]);
		}

		Iterator<Vertex> vertexOfBlossomIterator = blossom.getCycleIterator();

		// The first cycle element is the base, so its tree node becomes the blossom's node and the
		// other members leave the tree.
		tree.replace(vertexOfBlossomIterator.next(), blossom);
		while (vertexOfBlossomIterator.hasNext()) {
			tree.remove(vertexOfBlossomIterator.next());
		}

		// A new blossom is outer and starts with value 0, so it adds nothing to any slack yet.
		blossom.setState(Vertex.STATE_POSITIVE);
		blossom.setValue(0);

		// When the base has a parent on the path and that parent is matched into the cycle, the
		// match moves to the blossom and the base's own match is cleared.
		if (commonVertexPathIndex > 0) {
			Vertex newMatch = vertexPathToNode1[commonVertexPathIndex - 1];
			if (blossom.getCycleIndexOf(newMatch.getMatchedWith()) != -1) {
				newMatch.setMatchedWith(blossom);
				blossom.setMatchedWith(newMatch);
				vertexPathToNode1[commonVertexPathIndex].setMatchedWith(null);
			}
		}
		return blossom;
	}

	private void expandBlossom(Graph graph, Tree tree, Blossom blossom) {
		// TODO: can't handle case when the blossom is actually blossoms...
		// BUG: deadlock when the matched Vertex in blossom is blossom.

		Vertex blossomMatch = blossom.getMatchedWith();

		DefaultMutableTreeNode blossomNode = null;
		Vertex origin = null;
		Vertex blossomMatchNeighborInBlossom = null;

		// A null tree (from expandAllBlossoms) skips all tree work.
		if (tree != null) {
			blossomNode = (DefaultMutableTreeNode) tree.findNode(blossom);
			origin = blossom
					.findInnerVertexTo((Vertex) ((DefaultMutableTreeNode) blossomNode
							.getParent()).getUserObject());
		}

		Iterator<Edge> edgeIterator = graph.getEdgeIterator();
		// TODO: maybe use getNeighbors(blossom)
		// TODO: fix bug when both vertices in match inside blossom.
		while (edgeIterator.hasNext()) {
			Edge edge = edgeIterator.next();

			if (edge.getVertex1().getOuterMostVertex().equals(blossom)
					&& edge.getVertex2().getOuterMostVertex()
							.equals(blossomMatch)) {
				blossomMatchNeighborInBlossom = edge.getVertex1();
				break;
			}
			if (edge.getVertex2().getOuterMostVertex().equals(blossom)
					&& edge.getVertex1().getOuterMostVertex()
							.equals(blossomMatch)) {
				blossomMatchNeighborInBlossom = edge.getVertex2();
				break;
			}
		}

		// Maybe order of operations should be different to avoid some deadlocks
		// (e.g. unHideChildren vs. replace).
		// Done shrinking, now expand the blossom, notice the blossom and its
		// cycle should absolutely remain unchanged (in order for it to be
		// shrunk again later).

		// Have to update the matchedWith field in all the cycle vertices since
		// it is possible the blossom was shrunk and then re-expanded
		// with a different vertex inside, and consequently now the matched
		// vertex pairs in the cycle can be completely different.
		blossom.unHideChildren();
		// An unmatched blossom, left when no perfect matching exists, keeps its base unmatched.
		Vertex blossomInnerMatchNeighbor = blossomMatchNeighborInBlossom != null ? blossomMatchNeighborInBlossom
				.getOuterMostVertex() : blossom.getCycleElement(0);
		int blossomInnerMatchNeighborIndex = blossom
				.getCycleIndexOf(blossomInnerMatchNeighbor);
		// The walk goes away from the vertex's old mate. It pairs cycle elements two at a time
		// until it is back at the start. Example: length 5, start 2, direction 1 gives pairs at
		// i=3 and i=5, and stops at i=7 because (2-7)%5 is 0.
		int cycleDirection = (blossom.getCycleElement(
				blossomInnerMatchNeighborIndex + 1).equals(blossomInnerMatchNeighbor
				.getMatchedWith())) ? -1 : 1;

		for (int i = blossomInnerMatchNeighborIndex + cycleDirection; (blossomInnerMatchNeighborIndex
				- i)
				% blossom.getCycleLength() != 0; i += 2 * cycleDirection) {
			Vertex a = blossom.getCycleElement(i);
			Vertex b = blossom.getCycleElement(i + cycleDirection);
			a.setMatchedWith(b);
			b.setMatchedWith(a);
			// Cycle vertices are left unlabelled. Any that go back into the tree get their state
			// set below.
			a.setState(Vertex.STATE_NONE);
			b.setState(Vertex.STATE_NONE);
		}
		blossomInnerMatchNeighbor.setMatchedWith(blossomMatch);
		if (blossomMatch != null)
			blossomMatch.setMatchedWith(blossomInnerMatchNeighbor);

		if (tree == null) {
			return;
		}

		// Now need to add the blossom cycle back to the tree so the tree could
		// continue to grow further and try to find augmenting path:

		Vertex originOfTree = origin.getOuterMostVertex();
		// origin is the cycle vertex that the tree edge from the blossom's parent enters.
		int inTreeVertexIndex = blossom.getCycleIndexOf(originOfTree);

		int inTreeVertexMatchIndex = (blossom.getCycleElement(inTreeVertexIndex
				+ 1).getMatchedWith().equals(originOfTree)) ? 1 : -1;

		TreeNode attachedToTree;

		// Since between originOfTree (which is already in tree) and the vertex
		// matched to it there is no edge in tree (by definition) so we can't
		// allow to add it to the tree again...
		int currentIndex = inTreeVertexIndex - inTreeVertexMatchIndex;
		attachedToTree = blossomNode.getParent();
		Vertex vertexToAdd;
		// TODO: to be fancy we can replace the blossom exactly the nodes that
		// are from blossom forward to (and including) origin with the nodes
		// in the path from the node that the blossom is, back.

		// The path runs from origin to the vertex matched outside the blossom, whose tree child is
		// attached below.
		int state = Vertex.STATE_POSITIVE;
		do {
			currentIndex += inTreeVertexMatchIndex;
			vertexToAdd = blossom.getCycleElement(currentIndex);
			attachedToTree = tree.addNode(vertexToAdd, attachedToTree);
			state = (state == Vertex.STATE_POSITIVE) ? Vertex.STATE_NEGATIVE : Vertex.STATE_POSITIVE;
			vertexToAdd.setState(state);
		} while (!vertexToAdd.equals(blossomInnerMatchNeighbor));

		// connect the rest of the original tree
		((DefaultMutableTreeNode) attachedToTree).add((DefaultMutableTreeNode) blossomNode.getFirstChild());
		((DefaultMutableTreeNode) blossomNode.getParent()).remove(blossomNode);
		
		graph.removeVertex(blossom);
	}

	/**
	 * Decides what method to use to update tau. Needs to return the number of
	 * steps to update epsilon in order to increment the vertex labels
	 * accordingly.
	 * 
	 * @param graph
	 * @return
	 */
	private Epsilon getEpsilon(Graph graph, Graph realGraph) {
		Epsilon epsilon = new Epsilon();

		// Subtracting nanoTime here and adding it at the end accumulates the elapsed time.
		// outerEdgeTime covers only the outer-endpoint branch.
		time -= System.nanoTime();
		for (Iterator<Edge> iterator = realGraph.getEdgeIterator(); iterator
				.hasNext();) {
			Edge edge = iterator.next();
			// v is an outer endpoint if either end is outer. If neither is, the edge is skipped.
			Vertex v = edge.getVertex1().getSameAs().getState() == Vertex.STATE_POSITIVE ? edge
					.getVertex1() : edge.getVertex2();
			if (v.getSameAs().getState() == Vertex.STATE_POSITIVE) {
				outerEdgeTime -= System.nanoTime();
				Vertex w = edge.getOtherVertex(v);
				Vertex v1 = v.getSameAs();
				Vertex w1 = w.getSameAs();
				// Rule 1: the other end is outside the tree, so the full slack applies. Rule 2:
				// both ends are outer and rise together, so half the slack is used. That slack is
				// even, because weights count twice in it: slack 6 gives 3.
				if (w1.getOuterMostVertex().getState() == Vertex.STATE_NONE) {
					if (!(w1.getOuterMostVertex()
							.equals(v1.getOuterMostVertex())))
						epsilon.setValueIfSmaller(getSlack(edge, true), edge, 1);
				} else if (w1.getState() == Vertex.STATE_POSITIVE) {
					// If edge is inside the same blossom we don't care about
					// it, it is irrelevant.
					if (!(v1.getOuterMostVertex()
							.equals(w1.getOuterMostVertex())))
						epsilon.setValueIfSmaller(getSlack(edge, true) / 2,
								edge, 2);
				}
				outerEdgeTime += System.nanoTime();
			}
		}

		Vertex w;
		// constraint 3:
		for (Iterator<Vertex> iterator = graph.getVertexIterator(true); iterator
				.hasNext();) {
			w = iterator.next();
			// Rule 3: an inner blossom's value falls by epsilon, so its value is the most it can
			// drop before reaching zero.
			if (w instanceof Blossom) {
				if (w.getState() == Vertex.STATE_NEGATIVE) {
					epsilon.setValueIfSmaller(w.getValue(), w, 3);
				}
			}
		}
		time += System.nanoTime();
		return epsilon;
	}

	/**
	 * Performs one iteration of the inner loop of the algorithm.
	 * 
	 * @param graph
	 * @param tree
	 * @return The vertices of the augmenting path found, or null if there is
	 *         none.
	 */
	private Vertex[] findAugmentingPath(Graph graph, Tree tree) {
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) tree
				.getRoot();
		Vertex vertexOfCurrentNode;

		do {
			// TODO: maybe can get rid of "sameas"
			vertexOfCurrentNode = (Vertex) currentNode.getUserObject();
			// Only outer vertices grow the tree. Visited flags stop rescans until clearFlags runs.
			if (vertexOfCurrentNode.getState() == Vertex.STATE_POSITIVE) {
				for (Iterator<Edge> iterator = vertexOfCurrentNode
						.getEdgeIterator(); iterator.hasNext();) {
					Edge edge = iterator.next();
					if (!edge.isVisited()) {
						edge.setVisited(true);

						Vertex w = edge.getOtherVertex(vertexOfCurrentNode);
						w = w.getOuterMostVertex();
						TreeNode nodeToW;

						// Only unlabelled neighbours are handled here. Outer-outer edges reach the
						// algorithm through epsilon rule 2.
						switch (w.getState()) {
						// TODO: maybe instead of deleting matchedWith to help
						// it increase charge over the cycle.
						case Vertex.STATE_NONE:
							nodeToW = tree.addNode(w, currentNode);
							if (w.getMatchedWith() != null) {
								w.setState(Vertex.STATE_NEGATIVE);

								// TODO: maybe it is safe to get rid of the
								// outermostvertex in nodeTree, either way
								// it is not needed.
								tree.addNode(w.getMatchedWith()
										.getOuterMostVertex(), nodeToW);
								w.getMatchedWith().getOuterMostVertex()
										.setState(Vertex.STATE_POSITIVE);
							} else {
								// TODO: no need for mutable......
								// Found it, construct augmenting path and return
								// it.
								return getVertexPathToNode(nodeToW);
							}
							break;

						default:
							// Some of the cases here count as ERR, need to
							// catch it
							// TODO: need to enable and design error catching,
							// which can help here.

						}
					}
				}
			}
		} while ((currentNode = currentNode.getNextNode()) != null);
		return null;
	}

	/**
	 * Creates an aray which holds all the vertices in the path (in order).
	 * 
	 * @param node
	 *            the last node in the path.
	 * @return The array with vertices in the path by order.
	 */
	private Vertex[] getVertexPathToNode(TreeNode node) {
		// TODO: change this from treenode to (defaultmutable)treenode.
		Object[] pathToNode = ((DefaultMutableTreeNode) node).getPath();
		int length = pathToNode.length;

		Vertex[] vertexPathToNode = new Vertex[length];
		for (int i = 0; i < length; i++) {
			vertexPathToNode[i] = (Vertex) ((DefaultMutableTreeNode) pathToNode[i])
					.getUserObject();
		}
		return vertexPathToNode;
	}

	/**
	 * Sets the new matching using the path found in the graph, and tells the
	 * vertices with the edges it is matched with.
	 */
	private void setNewMatching(Vertex[] vertexPathToNode) {
		// The path runs between two free vertices and has an even length, so it pairs indices 0-1,
		// 2-3 and so on. Example: r,a,b,c matches r-a and b-c.
		for (int i = 0; i < vertexPathToNode.length; i += 2) {
			vertexPathToNode[i].setMatchedWith(vertexPathToNode[i + 1]);
			vertexPathToNode[i + 1].setMatchedWith(vertexPathToNode[i]);
		}
	}

	/**
	 * The first unmatched vertex becomes the root of the next tree. Null ends the main loop.
	 */
	private Vertex getFreeVertex(Graph graph) {
		for (Iterator<Vertex> iterator = graph.getVertexIterator(true); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			if (vertex.getMatchedWith() == null) {
				return vertex;
			}
		}
		return null;
	}

	/**
	 * After augmenting, every label and visited flag is reset so the next tree starts from
	 * scratch.
	 */
	private void clearFlags(Graph graph) {
		for (Iterator<Vertex> iterator = graph.getVertexIterator(false); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			vertex.setState(Vertex.STATE_NONE);
			if (vertex instanceof Blossom) {
				((Blossom) vertex).clearVisited();
			}
		}

		for (Iterator<Edge> iterator = graph.getEdgeIterator(); iterator
				.hasNext();) {
			iterator.next().setVisited(false);
		}
	}

	/**
	 * Creates a working graph with a copy of each vertex of the original
	 * graph, linked to it both ways by a "sameas" reference. Each copy starts
	 * with half the weight of its lightest incident edge as its value.
	 * 
	 * @param graph
	 *            the original graph
	 * @return the working graph
	 */
	private Graph prepareWorkingGraph(Graph graph) {
		Graph workingGraph = new Graph();
		Vertex workingVertex;
		for (Iterator<Vertex> iterator = graph.getVertexIterator(false); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			workingVertex = new Vertex(vertex.getUserObject());
			workingVertex.setSameAs(vertex);
			vertex.setSameAs(workingVertex);

			// With the lightest incident weight on each end, the two ends of any edge sum to at
			// most twice its weight, so starting slack is never negative. Example: lightest weight
			// 7 gives value 7. A vertex without edges gets Long.MAX_VALUE.
			long min = Long.MAX_VALUE;
			for (Iterator<Edge> it = vertex.getEdgeIterator(); it.hasNext();) {
				Edge edge = it.next();
				if (edge.getWeight() < min)
					min = edge.getWeight();
			}
			workingVertex.setValue(min);

			workingGraph.addVertex(workingVertex);
		}
		return workingGraph;
	}

	@Override
	public EdgeSet getMatching() {
		return matching;
	}

	/**
	 * Just used to show the demonstration of the algorithm.
	 */
	private void updateDisplay(Graph workingGraph, Graph realGraph) {

		int count = 0;
		for (Iterator<Vertex> iterator = workingGraph.getVertexIterator(false); iterator
				.hasNext();) {
			Vertex vertex = iterator.next();
			if (vertex.getMatchedWith() != null) {
				count++;
			}
		}
		
	}

	/**
	 * Tau contains the best values of all 3 epsilons when using getEpsilon(),
	 * each value of tau is a pair of delta and edge the delta calculated for
	 * that tau. Useful for finding the object associated with the epsilon
	 * chosen and for finding which epsilon is the minimum.
	 * 
	 * @see MwpmWithObjects#getEpsilon(Graph, Graph)
	 */
	private static class Epsilon {

		private long[] epsilon;
		private Object[] object;

		public Epsilon() {
			epsilon = new long[] { Long.MAX_VALUE, Long.MAX_VALUE,
					Long.MAX_VALUE };
			object = new Object[] { null, null, null };

		}

		/**
		 * Check if the value of EPSILON_i is smaller than what already used to
		 * exist. If the value is smaller save it in the structure.
		 * 
		 * @param value
		 *            The value of epsilon_ruleNumber.
		 * @param object
		 *            The object which gives the epsilon.
		 * @param ruleNumber
		 *            The epsilon number.
		 */
		public void setValueIfSmaller(long value, Object object, int ruleNumber) {
			// The strict comparison keeps the first object seen when values tie.
			if (value < epsilon[ruleNumber - 1]) {
				epsilon[ruleNumber - 1] = value;
				this.object[ruleNumber - 1] = object;
			}
		}

		public long getMinEpsilon() {
			return epsilon[getMinimumIndex() - 1];
		}

		/**
		 * @return 1, 2 or 3 representing which rule gives the minimum epsilon,
		 *         the tie resolving in case of multiple minimums is the rule
		 *         with the smaller number.
		 */
		public int getMinimumIndex() {
			// Ties favour the lower rule: {4,4,9} gives 1, {5,2,2} gives 2, and all Long.MAX_VALUE
			// gives 1.
			if (epsilon[0] <= epsilon[1]) {
				return (epsilon[0] <= epsilon[2]) ? 1 : 3;
			} else {
				return (epsilon[1] <= epsilon[2]) ? 2 : 3;
			}
		}

		/**
		 * Get the proposed epsilon of ruleNumber.
		 * 
		 * @param ruleNumber
		 *            The epsilon number.
		 * @return The value of epsilon_i.
		 */
		public long getEpsilon(int ruleNumber) {
			return epsilon[ruleNumber - 1];
		}

		/**
		 * Get the object which proposed epsilon ruleNumber.
		 * 
		 * @param ruleNumber
		 *            The epsilon number.
		 * @return The object which generated the epsilon.
		 */
		public Object getObject(int ruleNumber) {
			return object[ruleNumber - 1];
		}
	}
}
