/*
 * Wraps a value for display: toString shows the GUI translation keyed by the value's own toString,
 * while equals and hashCode defer to the value, so containers of equal values match in lists and
 * lookups.
 */
package goblin.client.i18n;

public class I18nContainer<E>
{
    private E object;
    
    public I18nContainer(E object)
    {
        this.object = object;
    }

    public E getObject()
    {
        return object;
    }
    
    @Override
    public String toString()
    {
        return GuiMessages.getString(object.toString());
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof I18nContainer)
        {
            return object.equals(((I18nContainer) other).object);
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        return object.hashCode();
    }
}
