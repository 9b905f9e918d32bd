/*
 * Builds symmetric weight matrices from a fixed value table with optional random even offsets, and
 * runs the Edmonds test harness on one of them. If the run throws a RuntimeException, the matrix
 * is printed as brace-delimited rows so the failing case can be pasted back as a literal.
 */
package edmonds.test;

import java.util.Random;

public class TestMinimumWeightPerfectMatching {

	/**
	 * fake values
	 */
	private static final long[] vals = new long[] { 48, 28, 54, 00, 36, 02, 46, 20, 50, 22, 42, 00, 36, 44, 06, 38,
			02, 50, 46, 54, 32, 54, 10, 30, 50, 36, 52, 02 };
	/**
	 * (6x6) weight matrix
	 */
	private static final long[][] critical = new long[][] { { 0, 96, 38, 96, 34, 40 }, { 96, 0, 28, 46, 42, 106 },
			{ 38, 28, 0, 22, 76, 54 }, { 96, 46, 22, 0, 82, 68 }, { 34, 42, 76, 82, 0, 8 }, { 40, 106, 54, 68, 8, 0 } };

	private static final Random rand = new Random();

	/**
	 * create weight matrix with fake values and some random perturbations
	 * 
	 * @param vertexCount
	 *            number of vertices
	 * @param fixed
	 *            if values fixed no perturbations
	 * @return weight matrix
	 */
	public static long[][] createWeight(int vertexCount, boolean fixed) {
		long[][] w = new long[vertexCount][vertexCount];
		int ii = 0;
		for (int i = 0; i < vertexCount; i++) {
			w[i][i] = 0;
		}

		// Only the upper triangle is generated and mirrored, so w[i][j] always equals w[j][i].
		for (int i = 0; i < vertexCount - 1; i++) {
			for (int j = i + 1; j < vertexCount; j++) {
				// Pairs take table values in order and wrap after 28. For 3 vertices, (0,1), (0,2)
				// and (1,2) get 48, 28 and 54, and when not fixed each also gains
				// rand.nextInt(30)*2, an even offset from 0 to 58.
				w[i][j] = vals[ii++ % vals.length] + (fixed ? 0 : rand.nextInt(30) * 2);
				w[j][i] = w[i][j];
			}
		}

		return w;
	}

	public static void printArray(long[][] w) {
		for (long[] row : w) {
			System.out.print("{");
			for (int i = 0; i < row.length; i++) {
				if (i < row.length - 1)
					System.out.printf("%3d, ", row[i]);
				else
					System.out.printf("%3d},\n", row[i]);
			}
		}
	}

	public static void main(String[] args) {

		long[][] w = null;

		try {
			// The bounds give exactly one run, with 150 vertices.
			for (int size = 150; size < 152; size += 2) {
				for (int r = 0; r < 1; r++) {
					System.out.println("start");

					w = createWeight(size, false);

					TestEdmonds edmonds = new TestEdmonds();
					edmonds.runTestCase(w);
				}
			}
		} catch (RuntimeException e) {
			printArray(w);
			e.printStackTrace();
		}

		System.out.println("finished");
	}
}
