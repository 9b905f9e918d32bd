/*
 * Lets the user change the page format that later print previews use, storing whatever the printer
 * job's page dialog returns.
 */
package goblin.client.actions;

import java.awt.event.ActionEvent;

/**
 * Setup printing action.
 */
public class FilePrintSetup extends GoblinAction {

    /**
     * Action key.
     */
    public static final String KEY = "Action.PageSetup";

    /**
     * Construct action.
     * 
     * @param callback action callback
     */
    public FilePrintSetup(final GoblinActionCallback callback) {
        super(callback, KEY);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // PrinterJob.pageDialog returns the same PageFormat it was given when the dialog is
        // cancelled, so cancelling leaves the stored format unchanged.
        getController().setPageFormat(
                getController().getPrinterJob().pageDialog(
                        getController().getPageFormat()));
    }

}
