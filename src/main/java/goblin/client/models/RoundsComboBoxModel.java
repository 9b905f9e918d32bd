/*
 * Lists the round numbers 1 to rounds as boxed integers for a combo box, with a separate
 * selection; setRounds tells listeners which indices appeared or vanished.
 */
package goblin.client.models;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class RoundsComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private Object selectedObject;
	private int rounds;
	
	public void setSelectedItem(Object item) {
		if( (selectedObject != null && !selectedObject.equals( item ) ) ||
				selectedObject == null && item != null ) {
			selectedObject = item;
			// An index range of -1 to -1 is the Swing signal for a change of selection rather than
			// of the list.
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem() {
		return selectedObject;
	}

	public int getSize() {
		return rounds;
	}

	public Object getElementAt(int index) {
		return index+1;
	}

	public int getRounds() {
		return rounds;
	}

	public void setRounds( int rounds ) {
		int oldRounds = this.rounds;
		this.rounds = rounds;
		if( rounds > oldRounds ) {
			// Going from 3 to 5 rounds reports indices 3 to 4, which hold the new items 4 and 5.
			fireIntervalAdded( this, oldRounds, rounds-1 );
		} else if( rounds < oldRounds ) {
			fireIntervalRemoved( this, rounds, oldRounds-1 );
		}
	}
}
