package goblin.client.actions;

import java.awt.event.ActionEvent;

/**
 * Action to display dialog to edit tournament options and configuration.
 *
 */
@SuppressWarnings("serial")
public class TournamentOptions extends GoblinAction {
    /** Key into translation file. */
    public static final String KEY = "Action.Options";

    /**
     * Initialize from controller.
     *
     * @param controller Main controller.
     */
    public TournamentOptions(final GoblinActionCallback controller) {
        super(controller, KEY);
    }

    /* (non-Javadoc)
     * @see goblin.client.actions.GoblinAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Options are edited by locking the tournament info object through its id. What follows
        // once the lock is taken is left to the controller.
        getController().lockObjectForEdit(getController().getSubTournaments().getInfo().getId());
    }
}
