/*
 * Checks the two minimum-weight perfect matching implementations against a brute-force minimum and
 * against each other. The graphs are random complete graphs, fixed weight tables, sparse graphs
 * built from edge triples, and graphs that have no perfect matching. Helpers turn a symmetric
 * weight table into a complete Graph whose vertices carry their index as text, and check that a
 * returned EdgeSet covers each vertex once. The last test runs the benchmark's main with the
 * standard streams captured.
 */
package edmonds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edmonds.graph.Edge;
import edmonds.graph.EdgeSet;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;
import edmonds.test.TestBruteForce;
import edmonds.test.TestEdmonds;
import edmonds.test.TestMinimumWeightPerfectMatching;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class MinimumWeightPerfectMatchingTest {

	/**
	 * Builds a symmetric table with a zero diagonal; doubling random.nextInt(range) makes every
	 * weight even, from 0 to 2 * (range - 1), and odd weights get a test of their own.
	 */
	private static long[][] randomWeights(Random random, int n, int range) {
		long[][] w = new long[n][n];
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				w[i][j] = w[j][i] = random.nextInt(range) * 2;
		return w;
	}

	/**
	 * Adds one vertex per row, named by its index as text, and an edge for every pair i < j, so
	 * the graph is complete.
	 */
	private static Graph graphOf(long[][] w) {
		Graph graph = new Graph();
		Vertex[] vertices = new Vertex[w.length];
		for (int i = 0; i < w.length; i++)
			graph.addVertex(vertices[i] = new Vertex(Integer.toString(i)));
		for (int i = 0; i < w.length; i++)
			for (int j = i + 1; j < w.length; j++)
				graph.addEdge(vertices[i], vertices[j], w[i][j]);
		return graph;
	}

	/** Checks that every vertex is in exactly one matched edge and returns the total weight. */
	private static long perfectMatchingWeight(Graph graph, EdgeSet matching) {
		Set<Vertex> covered = new HashSet<Vertex>();
		long total = 0;
		for (Edge edge : matching) {
			assertTrue(covered.add(edge.getVertex1()));
			assertTrue(covered.add(edge.getVertex2()));
			total += edge.getWeight();
		}
		assertEquals(graph.getVertexCount(), covered.size());
		return total;
	}

	/**
	 * Each of the 200 runs draws an even vertex count from 2 to 10 (2 + 2 * 0..4) and alternates
	 * the range between 30, which gives more ties, and 1000; the seeded Random makes a failing run
	 * reproducible.
	 */
	private static void assertMinimal(MinimumWeightPerfectMatching matcher, long seed) {
		Random random = new Random(seed);
		for (int run = 0; run < 200; run++) {
			long[][] w = randomWeights(random, 2 + 2 * random.nextInt(5), run % 2 == 0 ? 30 : 1000);
			Graph graph = graphOf(w);
			assertTrue(matcher.findMatching(graph));
			assertEquals(new TestBruteForce().runTestCase(w), perfectMatchingWeight(graph, matcher.getMatching()));
		}
	}

	@Test
	public void arraysMatcherFindsTheBruteForceMinimum() {
		assertMinimal(new MwpmWithArrays(), 1);
	}

	@Test
	public void objectsMatcherFindsTheBruteForceMinimum() {
		assertMinimal(new MwpmWithObjects(), 2);
	}

	@Test
	public void objectsMatcherExpandsAnInnerBlossomOnItsAlternatingPath() {
		// This graph made the matcher expand an inner blossom whose tree edge enters away from
		// its base.
		long[][] w = { { 0, 6, 38, 10, 48, 48, 48, 4, 4, 8 }, { 6, 0, 34, 24, 2, 8, 50, 4, 50, 28 },
				{ 38, 34, 0, 30, 6, 16, 32, 42, 20, 20 }, { 10, 24, 30, 0, 58, 48, 50, 46, 16, 16 },
				{ 48, 2, 6, 58, 0, 36, 48, 24, 56, 34 }, { 48, 8, 16, 48, 36, 0, 36, 34, 24, 24 },
				{ 48, 50, 32, 50, 48, 36, 0, 36, 48, 38 }, { 4, 4, 42, 46, 24, 34, 36, 0, 42, 58 },
				{ 4, 50, 20, 16, 56, 24, 48, 42, 0, 40 }, { 8, 28, 20, 16, 34, 24, 38, 58, 40, 0 } };
		// The brute-force minimum of this table is 66, so both results are pinned to that number,
		// not only to each other.
		assertEquals(66, new TestBruteForce().runTestCase(w));
		assertEquals(66, new TestEdmonds().runTestCase(w));
	}

	@Test
	public void objectsMatcherFindsTheMinimumWithOddWeights() {
		// Odd weights leave an odd slack on an edge between two outer vertices.
		long[][] w = { { 0, 6, 4, 9, 9, 9 }, { 6, 0, 3, 2, 1, 3 }, { 4, 3, 0, 1, 3, 1 }, { 9, 2, 1, 0, 2, 9 },
				{ 9, 1, 3, 2, 0, 3 }, { 9, 3, 1, 9, 3, 0 } };
		assertEquals(new TestBruteForce().runTestCase(w), new TestEdmonds().runTestCase(w));
	}

	@Test
	public void bothMatchersAgreeOnTheBenchmarkSize() {
		// At 150 vertices no brute-force check is run; the arrays matcher's total must equal what
		// TestEdmonds returns for the same table.
		long[][] w = TestMinimumWeightPerfectMatching.createWeight(150, false);
		Graph graph = graphOf(w);
		MwpmWithArrays arrays = new MwpmWithArrays();
		assertTrue(arrays.findMatching(graph));
		assertEquals(perfectMatchingWeight(graph, arrays.getMatching()), new TestEdmonds().runTestCase(w));
	}

	@Test
	public void arraysMatcherLeavesTheWeightsUnchangedAndTakesAnEmptyGraph() {
		long[][] w = randomWeights(new Random(3), 8, 100);
		// Each row is cloned, because assertArrayEquals later compares the table the matcher saw
		// against these copies, element by element.
		long[][] copy = new long[8][];
		for (int i = 0; i < 8; i++)
			copy[i] = w[i].clone();
		Graph graph = graphOf(w);
		MwpmWithArrays matcher = new MwpmWithArrays();
		matcher.findMatching(graph);
		// Vertex names are the row and column indices, so each matched edge's weight must equal
		// the table entry for its two ends.
		for (Edge edge : matcher.getMatching())
			assertEquals(w[Integer.parseInt((String) edge.getVertex1().getUserObject())][Integer.parseInt((String) edge.getVertex2().getUserObject())], edge.getWeight());
		assertArrayEquals(copy, w);

		// A graph with no vertices has the empty matching as its perfect matching, so findMatching
		// returns true and the matching has size 0.
		assertTrue(matcher.findMatching(new Graph()));
		assertEquals(0, matcher.getMatching().size());
	}

	/**
	 * Each edge row is {from, to, weight}, where from and to are vertex indices below n, so only
	 * the listed edges exist.
	 */
	private static Graph graphOf(int n, long[][] edges) {
		Graph graph = new Graph();
		Vertex[] v = new Vertex[n];
		for (int i = 0; i < n; i++)
			graph.addVertex(v[i] = new Vertex(Integer.toString(i)));
		for (long[] edge : edges)
			graph.addEdge(v[(int) edge[0]], v[(int) edge[1]], edge[2]);
		return graph;
	}

	@Test
	public void bothMatchersReportAGraphWithoutPerfectMatching() {
		for (MinimumWeightPerfectMatching matcher : new MinimumWeightPerfectMatching[] { new MwpmWithObjects(), new MwpmWithArrays() }) {
			// Vertices 1, 2 and 3 reach only vertex 0, so at most one of them can be matched; the
			// second graph has three vertices, an odd count.
			assertFalse(matcher.findMatching(graphOf(4, new long[][] { { 0, 1, 2 }, { 0, 2, 4 }, { 0, 3, 6 } })));
			assertFalse(matcher.findMatching(graphOf(3, new long[][] { { 0, 1, 3 }, { 1, 2, 5 }, { 0, 2, 7 } })));
		}
	}

	@Test
	public void arraysMatcherTakesOnlyTheGraphsEdges() {
		// The only perfect matching of the path 0-1-2-3 is {0-1, 2-3}, with weight 5 + 5 = 10; the
		// cheap edge 1-2 would leave 0 and 3, which share no edge.
		Graph path = graphOf(4, new long[][] { { 0, 1, 5 }, { 1, 2, 1 }, { 2, 3, 5 } });
		MwpmWithArrays matcher = new MwpmWithArrays();
		assertTrue(matcher.findMatching(path));
		assertEquals(10, perfectMatchingWeight(path, matcher.getMatching()));
	}

	@Test
	public void benchmarkRunsToTheEnd() {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try {
			// The streams are restored in finally, so a throwing main does not leave later tests
			// writing into the buffers.
			TestMinimumWeightPerfectMatching.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Carriage returns are stripped so the check holds with either line separator, and nothing
		// may reach standard error.
		assertEquals("start\nfinished\n", printed.toString().replace("\r", ""));
		assertEquals("", errors.toString());
	}
}
