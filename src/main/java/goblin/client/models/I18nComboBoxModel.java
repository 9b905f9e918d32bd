/*
 * Combo box model that stores each item wrapped in an I18nContainer, so the box shows translated
 * text while callers add, find, remove and select by the raw value. This works because a new
 * container around a value equals the stored one. Reads return the containers, and their getObject
 * yields the raw value.
 */
package goblin.client.models;

import goblin.client.i18n.I18nContainer;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("serial")
public class I18nComboBoxModel<E> extends DefaultComboBoxModel
{
    public I18nComboBoxModel()
    {
        super();
    }

    /**
     * Adds the items one by one through the overriding addElement, so each one is wrapped.
     */
    public I18nComboBoxModel(Object[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            addElement(items[i]);
        }
    }

    public I18nComboBoxModel(Vector<?> v)
    {
        for (Object item : v)
        {
            addElement(item);
        }
    }

    @SuppressWarnings("unchecked")
    public I18nContainer<E> getElementAt(int idx)
    {
        return (I18nContainer<E>) super.getElementAt(idx);
    }

    @SuppressWarnings("unchecked")
    public I18nContainer<E> getSelectedItem()
    {
        return (I18nContainer<E>) super.getSelectedItem();
    }

    public void addElement(Object anObject)
    {
        try
        {
            // A ClassCastException here is rethrown as IllegalArgumentException, as in the methods
            // below.
            super.addElement(new I18nContainer<E>((E) anObject));
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public int getIndexOf(Object anObject)
    {
        try
        {
            return super.getIndexOf(new I18nContainer<E>((E) anObject));
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public void insertElementAt(Object anObject, int index)
    {
        try
        {
            super.insertElementAt(new I18nContainer<E>((E) anObject), index);
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public void removeElement(Object anObject)
    {
        try
        {
            super.removeElement(new I18nContainer<E>((E) anObject));
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public void setSelectedItem(Object anObject)
    {
        // Containers are passed on as they are. This also handles DefaultComboBoxModel.addElement,
        // which selects the first added element by passing in the already wrapped container.
        if (anObject instanceof I18nContainer)
            super.setSelectedItem(anObject);
        else
            try
            {
                super.setSelectedItem(new I18nContainer<E>((E) anObject));
            }
            catch (ClassCastException e)
            {
                throw new IllegalArgumentException(e);
            }
    }
}
