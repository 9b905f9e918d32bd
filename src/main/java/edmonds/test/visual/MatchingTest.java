/*
 * Places a user-given number of vertices at random points on a canvas and joins every pair with an
 * edge weighted by scaled distance. It then runs the minimum weight perfect matching and draws
 * each matched edge as a line. The button shows the matching time.
 */
package edmonds.test.visual;

import edmonds.MwpmWithObjects;
import edmonds.graph.Edge;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/*
 * Test perfect matching with minimum weight. Create vertices with random
 * position, the weight of connected edges is the distance between the ends of
 * the edge.
 */
public class MatchingTest extends JFrame {

	private JPanel jPanel1;

	private JButton jButton1;

	private JTextField jTextNumber;

	private Canvas canvas1;

	private JPanel jPanel2;

	/**
	 * Display this JFrame
	 */
	public static void main(String[] args) {
		new MatchingTest().setVisible(true);
	}

	public MatchingTest() {
		super();
		initGUI();
	}

	/**
	 * Lays out a top row holding a count field (default 100) and the button, with the canvas
	 * filling the centre.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			{
				jPanel1 = new JPanel();
				FlowLayout jPanel1Layout = new FlowLayout();
				jPanel1Layout.setAlignment(FlowLayout.LEFT);
				getContentPane().add(jPanel1, BorderLayout.NORTH);
				jPanel1.setLayout(jPanel1Layout);
				{
					jTextNumber = new JTextField();
					jPanel1.add(jTextNumber);
					jTextNumber.setText("100");
					jTextNumber.setPreferredSize(new Dimension(50, 20));
				}
				{
					jButton1 = new JButton();
					jPanel1.add(jButton1);
					jButton1.setText("Do it");
					jButton1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton1ActionPerformed(evt);
						}
					});
				}
			}
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				getContentPane().add(jPanel2, BorderLayout.CENTER);
				{
					canvas1 = new Canvas();
					jPanel2.add(canvas1, BorderLayout.CENTER);
				}
			}
			pack();
			// Runs after pack, so the window is always 400 by 300 whatever the packed size.
			this.setSize(400, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		// Non-numeric text throws NumberFormatException before anything is drawn.
		int vertexCount = Integer.parseInt(jTextNumber.getText());

		// The size is read on each click, so points fit the canvas as it is now. Random.nextInt
		// throws if either size is zero.
		int width = canvas1.getWidth();
		int height = canvas1.getHeight();

		Random rand = new Random();

		// Drawing goes straight onto the canvas through getGraphics, and the field is cleared to
		// white first.
		Graphics g = canvas1.getGraphics();

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		g.setColor(Color.RED);
		Graph graph = new Graph(vertexCount);

		/*
		 * generate vertex
		 */
		for (int i = 0; i < vertexCount; i++) {
			Point p = new Point(rand.nextInt(width), rand.nextInt(height));
			graph.addVertex(new Vertex(p));

			// Marks each vertex with a 2 by 2 circle centred on its point.
			g.drawOval(p.x - 1, p.y - 1, 2, 2);
		}

		/*
		 * generate edges using distance as weight
		 */
		for (Object obj : graph.getVertices()) {
			// Both loops cover all vertices, so each ordered pair, including a vertex with itself,
			// is passed to addEdge.
			for (Object v : graph.getVertices()) {
				Point p0 = (Point) ((Vertex) obj).getUserObject();
				Point p1 = (Point) ((Vertex) v).getUserObject();

				// The distance is scaled by 100000 before truncation so sub-pixel differences
				// survive as integers. For example, (0,0) and (3,4) give 500000.0.
				double dist = Math.sqrt((p0.x - p1.x) * (p0.x - p1.x) + (p0.y - p1.y) * (p0.y - p1.y)) * 100000;

				// Continuing the example, the weight is 4 * 500000 = 2000000.
				graph.addEdge((Vertex) obj, (Vertex) v, 4 * (int) dist);
			}
		}

		// The start time is stored negated, so adding nanoTime afterwards yields the elapsed
		// nanoseconds.
		long begin = -System.nanoTime();
		MwpmWithObjects matcher = new MwpmWithObjects();
		matcher.findMatching(graph);
		long elapsed = begin + System.nanoTime();

		/*
		 * draw lines of matched edges
		 */
		g.setColor(Color.BLACK);
		// Each matched edge's ends carry the Point stored as the vertex's user object, which gives
		// the line endpoints.
		for (Object obj : matcher.getMatching()) {
			Edge edge = (Edge) obj;
			Point p0 = (Point) edge.getVertex1().getUserObject();
			Point p1 = (Point) edge.getVertex2().getUserObject();

			g.drawLine(p0.x, p0.y, p1.x, p1.y);
		}
		// Releases the Graphics obtained from getGraphics.
		g.dispose();

		// Shows seconds,milliseconds. For example, 1034567890 ns displays as "1,034".
		jButton1.setText(String.format("%d,%03d", elapsed / 1000000000, (elapsed / 1000000) % 1000));
		System.out.println(matcher.getTime());
		System.out.println(matcher.getOuterEdgeTime());
	}

}
