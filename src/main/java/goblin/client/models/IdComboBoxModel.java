/*
 * Combo box model over ids of identifiable objects that keeps two sorted lists: allItems holds
 * every added id, and visibleItems holds those the optional visibility callback accepts. Only
 * visibleItems is shown, so list events fire only for changes to it, and updateVisbility applies
 * the callback again after outside state changes. The selection is held as an id, and each read
 * returns a new Wrapper pairing the id with the current tournament info. Sorting uses the given
 * comparator, or the ids' natural order when it is null.
 */
package goblin.client.models;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

@SuppressWarnings("serial")
public class IdComboBoxModel<E extends Identifiable> extends AbstractListModel implements ComboBoxModel
{
    /**
     * Both lists use the same order, and visibleItems is kept to ids that are also in allItems.
     */
    private List<Id<E>> visibleItems = new ArrayList<Id<E>>();
    private List<Id<E>> allItems     = new ArrayList<Id<E>>();

    /**
     * The selected id, or null; setSelectedItem only sets it to an entry of visibleItems.
     */
    private Id<E> selectedObject;

    private Comparator<Id<E>> comparator;

    /**
     * Null means every id is visible.
     */
    private TestVisibilityCallBack<E> callback;

    private TournamentInfo tournamentInfo;

    public IdComboBoxModel(Comparator<Id<E>> comparator)
    {
        this(comparator, null);
    }

    public IdComboBoxModel(Comparator<Id<E>> comparator, TestVisibilityCallBack<E> callback)
    {
        this.comparator = comparator;
        this.callback = callback;
    }

    public void addAllObjects(Collection<E> objects)
    {
        for (Identifiable id : objects)
        {
            @SuppressWarnings("unchecked")
            Id<E> _id = (Id<E>) id.getId();
            addId(_id);
        }
    }

    public void addAllObjectsById(Collection<Id<E>> ids)
    {
        for (Id<E> id : ids)
        {
            addId(id);
        }
    }

    public void addId(Id<E> id)
    {
        // An id already present is inserted again next to its equal, since insertItem does not
        // skip matches.
        insertItem(id, allItems);

        if (isItemVisible(id))
        {
            int index = insertItem(id, visibleItems);
            fireIntervalAdded(this, index, index);
        }
    }

    public void removeId(Id<E> id)
    {
        // A removed id can no longer stay selected.
        if (id.equals(selectedObject))
        {
            selectedObject = null;
        }

        // Removes only the first equal entry.
        allItems.remove(id);

        int index = visibleItems.indexOf(id);

        if (index >= 0)
        {
            visibleItems.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public int getIndexOf(Id<E> id)
    {
        return visibleItems.indexOf(id);
    }

    /**
     * Removes and re-adds the id so its sorted position and visibility are recomputed; this clears
     * the selection if it was the selected id. Nothing happens if it is not in allItems; it is
     * looked up by id, as its changed data may no longer sort where it stands.
     */
    public void updateId(Id<E> id)
    {
        int pos = allItems.indexOf(id);

        if (pos >= 0)
        {
            removeId(id);
            addId(id);
        }
    }

    public void clear()
    {
        int size = visibleItems.size();
        visibleItems.clear();
        allItems.clear();
        selectedObject = null;
        tournamentInfo = null;
        // Fired only when rows existed, since an interval from 0 to -1 would be empty.
        if (size > 0)
            fireIntervalRemoved(this, 0, size - 1);
    }

    @Override
    public void setSelectedItem(Object anItem)
    {
        // JComboBox hands back the Wrappers this model gives out, so they are unwrapped here. Only
        // the exact Wrapper class is unwrapped; any other object is compared to the ids directly.
        if (anItem != null && anItem.getClass().equals(Wrapper.class))
        {
            anItem = ((Wrapper) anItem).object;
        }

        // Acts only when the selection actually changes, so repeating the same item fires no
        // event.
        if ((selectedObject != null && !selectedObject.equals(anItem)) || (selectedObject == null && anItem != null))
        {
            // An item not in visibleItems, such as a hidden id, clears the selection.
            int pos = visibleItems.indexOf(anItem);
            if (pos >= 0)
            {
                selectedObject = visibleItems.get(pos);
            }
            else
            {
                selectedObject = null;
            }
            // The index range -1 to -1 signals a selection change rather than changed rows.
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Wrapper getSelectedItem()
    {
        if (selectedObject != null)
            return new Wrapper(selectedObject, tournamentInfo);

        return null;
    }

    public Wrapper getSelectedItemNotNull()
    {
        Wrapper selected = getSelectedItem();
        // Returns a Wrapper with a null id, whose toString is "NULL", instead of null.
        return selected != null ? selected : new Wrapper(null, tournamentInfo);
    }

    @Override
    public int getSize()
    {
        return visibleItems.size();
    }

    @Override
    public Wrapper getElementAt(int index)
    {
        if (index >= 0 && index < visibleItems.size())
            return new Wrapper(visibleItems.get(index), tournamentInfo);

        return null;
    }

    public void updateVisbility()
    {
        // Walks backwards so that removing entry i leaves the indices still to be visited
        // unchanged, and each event carries the index removed at that moment.
        for (int i = visibleItems.size() - 1; i >= 0; i--)
        {
            Id<E> id = visibleItems.get(i);
            if (!isItemVisible(id))
            {
                visibleItems.remove(i);
                fireIntervalRemoved(this, i, i);
            }
        }

        // Then inserts newly visible ids at their sorted place; the contains check makes this pass
        // quadratic in the list size.
        for (Id<E> id : allItems)
        {
            if (!visibleItems.contains(id))
            {
                if (isItemVisible(id))
                {
                    int index = insertItem(id, visibleItems);
                    fireIntervalAdded(this, index, index);
                }
            }
        }
    }

    private boolean isItemVisible(Id<E> id)
    {
        return callback == null || callback.isVisible(id);
    }

    private int insertItem(Id<E> id, List<Id<E>> list)
    {
        int index = binarySearch(id, list);

        // A miss returns -(insertion point) - 1, e.g. -4 means index 3. A hit inserts at the found
        // index, next to the equal item.
        if (index < 0)
            index = -index - 1;

        list.add(index, id);

        return index;
    }

    @SuppressWarnings("unchecked")
    private int binarySearch(Id<E> id, List<Id<E>> list)
    {
        int pos;
        if (comparator != null)
            pos = Collections.binarySearch(list, id, comparator);
        else
            pos = Collections.binarySearch((List) list, id);

        return pos;
    }

    public static interface TestVisibilityCallBack<F extends Identifiable>
    {
        public boolean isVisible(Id<F> id);
    }

    public TournamentInfo getTournamentInfo()
    {
        return tournamentInfo;
    }

    public void setTournamentInfo(TournamentInfo tournamentInfo)
    {
        this.tournamentInfo = tournamentInfo;
    }

    public static class Wrapper<T>
    {
        private Id             object;

        private TournamentInfo tournamentInfo;

        public Wrapper(Id object, TournamentInfo tournamentInfo)
        {
            this.object = object;
            this.tournamentInfo = tournamentInfo;
        }

        public Id getObject()
        {
            return object;
        }

        @Override
        public String toString()
        {
            if (object != null)
            {
                // Ratings are shown only when tournament info is set and its rating settings
                // enable them.
                return object.getObject().toString(tournamentInfo != null && tournamentInfo.getProperties().getRating().isUseRating());
            }
            return "NULL";
        }

        public TournamentInfo getTournamentInfo()
        {
            return tournamentInfo;
        }

        public boolean equals(Object other)
        {
            if (other instanceof Wrapper)
            {
                // Two Wrappers are equal when their ids are equal or both null; tournament info is
                // ignored, in line with hashCode.
                return object != null ? object.equals(((Wrapper) other).object) : ((Wrapper) other).object == null;
            }

            // A non-Wrapper counts as equal only when it is this same instance.
            return super.equals(other);
        }

        public int hashCode()
        {
            return object != null ? object.hashCode() : 0;
        }
    }
}
