/*
 * Mutable value for a country: its id, name and a prio flag, all set by the constructor and each
 * replaceable through a setter.
 */
package objects;

public class CountryObject
{
    int id;
    String name;
    /**
     * Only stored and returned here.
     */
    boolean prio;

    public CountryObject(int id, String name, boolean prio)
    {
        this.id = id;
        this.name = name;
        this.prio = prio;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isPrio()
    {
        return prio;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPrio(boolean prio)
    {
        this.prio = prio;
    }
}
