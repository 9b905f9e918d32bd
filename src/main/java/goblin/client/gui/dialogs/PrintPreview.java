/*
 * Modal print preview for a Table document. A toolbar drives a Preview component shown in a scroll
 * pane, and a bottom label reports the current page and page count. The PrinterJob and the
 * document are passed to the constructor and shared by the print and page-setup buttons. Each of
 * those buttons sets the document as the job's pageable before opening the system dialog. Property
 * changes from the preview refresh the status text, and a preferredSize change revalidates the
 * scroll pane so the scrollbars follow zooming.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.gui.components.dialogs.Preview;
import goblin.client.i18n.GuiMessages;
import goblin.client.print.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class PrintPreview extends AutoClosableDialog {
	private JToolBar jToolBar1;
	private JButton jButtonNext;
	private Preview preview;
	private JLabel jLabelStatusBar;
	private JButton jButtonZoomOut;
	private JButton jButtonZoomIn;
	private JButton jButtonPrint;
	private JButton jButtonCancel;
	private JButton jButtonLast;
	private JButton jButtonPrev;
	private JButton jButtonSetup;
	private JButton jButtonFirst;
	private JScrollPane jScrollPane1;
	/**
	 * Shared by the print and setup listeners, which read it only when a button is clicked. It is
	 * null when the one-argument constructor is used.
	 */
	PrinterJob printerJob;
	Table<?> document;

	public PrintPreview(JFrame parent, Controller controller,
			PrinterJob printerJob, Table<?> document) {
		super(controller, parent, true);
		this.printerJob = printerJob;
		this.document = document;
		initGUI();
		setLocationRelativeTo(parent);
	}

	/**
	 * Builds the dialog with no controller, printer job or document.
	 */
	public PrintPreview(JFrame parent) {
		this(parent, null, null, null);
	}

	private void initGUI() {
		try {
			setPreferredSize(new Dimension(500, 600));
			setTitle(GuiMessages.getString("PrintPreview.Title"));
			{
				jToolBar1 = new JToolBar();
				getContentPane().add(jToolBar1, BorderLayout.NORTH);
				{
					jButtonFirst = new JButton();
					jToolBar1.add(jButtonFirst);
					// Icons are looked up on the classpath through the class loader, so each path
					// is relative to the classpath root and has no leading slash.
					jButtonFirst.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "start.png")));
					jButtonFirst.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The boolean selects the end: this button passes false, and the
							// last-page button below passes true. Prev and next likewise pass
							// false and true to turn.
							preview.jump(false);
						}
					});
				}
				{
					jButtonPrev = new JButton();
					jToolBar1.add(jButtonPrev);
					jButtonPrev.setIcon(new ImageIcon(getClass()
							.getClassLoader()
							.getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "prev.png")));
					jButtonPrev.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							preview.turn(false);
						}
					});
				}
				{
					jButtonNext = new JButton();
					jToolBar1.add(jButtonNext);
					jButtonNext.setIcon(new ImageIcon(getClass()
							.getClassLoader()
							.getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "next.png")));
					jButtonNext.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							preview.turn(true);
						}
					});
				}
				{
					jButtonLast = new JButton();
					jToolBar1.add(jButtonLast);
					jButtonLast.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "finish.png")));
					jButtonLast.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							preview.jump(true);
						}
					});
				}
				{
					jToolBar1.addSeparator();
				}
				{
					jButtonCancel = new JButton();
					jToolBar1.add(jButtonCancel);
					jButtonCancel.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "cancel.png")));
					jButtonCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							setVisible(false);
						}
					});
				}
				{
					jButtonPrint = new JButton();
					jToolBar1.add(jButtonPrint);
					jButtonPrint.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "printer.png")));
					jButtonPrint.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The pageable is set before printDialog so the system dialog sees
							// this document's pages. If the user cancels, printDialog returns
							// false, nothing is printed, and the preview stays open. A
							// PrinterException is only printed, which also leaves the dialog open.
							printerJob.setPageable(document);
							if (printerJob.printDialog()) {
								try {
									printerJob.print();
									setVisible(false);
								} catch (PrinterException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				{
					jButtonSetup = new JButton();
					jToolBar1.add(jButtonSetup);
					jButtonSetup.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "queue.png")));
					jButtonSetup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							printerJob.setPageable(document);
							// pageDialog returns the unchanged format when the user cancels, so
							// the document keeps its old format. Jumping back to the first page
							// makes the preview redraw from the start after the format changes.
							document.setPageFormat(printerJob
									.pageDialog(document.getPageFormat()));
							preview.jump(false);
						}
					});
				}
				{
					jToolBar1.addSeparator();
				}
				{
					jButtonZoomIn = new JButton();
					jToolBar1.add(jButtonZoomIn);
					jButtonZoomIn.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "zomm_in.png")));
					jButtonZoomIn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							preview.zoom(true);
						}
					});
				}
				{
					jButtonZoomOut = new JButton();
					jToolBar1.add(jButtonZoomOut);
					jButtonZoomOut.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"goblin/client/gui/"
											+ "images/24x24/" + "zomm_out.png")));
					jButtonZoomOut.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							preview.zoom(false);
						}
					});
				}
			}
			{
				jScrollPane1 = new JScrollPane();
				getContentPane().add(jScrollPane1, BorderLayout.CENTER);
				{
					// The toolbar listeners created above reference preview, but they read the
					// field only on a click, so creating preview after them works.
					preview = new Preview();
					preview.setDocument(document);
					jScrollPane1.setViewportView(preview);
					preview.setFixedSize(false);
					preview
							.addPropertyChangeListener(new PropertyChangeListener() {
								// Runs for every property change. The page and page-count
								// arguments are read fresh from the preview each time.
								// jLabelStatusBar is assigned further down, and the listener reads
								// that field only when an event arrives.
								public void propertyChange(PropertyChangeEvent e) {
									jLabelStatusBar.setText(String
											.format(GuiMessages
													.getString("PrintPreview.Page"), //$NON-NLS-1$
													new Object[] {
															Integer.valueOf(
																	preview
																			.getPage()),
															Integer.valueOf(
																	preview
																			.getPageCount()) }));
									// Only preferredSize changes, such as those from zooming,
									// require the scroll pane to recompute its scrollbars.
									if (e.getPropertyName().equals(
											"preferredSize"))
										jScrollPane1.revalidate();
								}
							});
				}
			}
			{
				jLabelStatusBar = new JLabel();
				getContentPane().add(jLabelStatusBar, BorderLayout.SOUTH);
				// The label shows the Page pattern unformatted until the first property change
				// from the preview fills in the numbers.
				jLabelStatusBar.setText(GuiMessages
						.getString("PrintPreview.Page"));
			}
			// Pressing Enter triggers the Print button.
			getRootPane().setDefaultButton(jButtonPrint);
			// This second preferred size replaces the 500x600 set at the start of initGUI, and it
			// is the size pack uses.
			setPreferredSize(new Dimension(600, 900));
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
