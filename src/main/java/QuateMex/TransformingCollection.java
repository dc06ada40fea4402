package QuateMex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection that represents an underlying collection, converting each element with toOuter on
 * the way out and with toInner on the way in. A read-only one refuses every change.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class TransformingCollection<OUT_T, IN_T> implements Collection<OUT_T>
{
    protected final boolean readOnly;
    private final Collection delegate;

    public TransformingCollection(Collection delegateCollection, boolean readOnly)
    {
        this.delegate = delegateCollection;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T toOuter(IN_T in);

    protected abstract IN_T toInner(OUT_T out);

    IN_T convertIn(OUT_T out)
    {
        return toInner(out);
    }

    OUT_T convertOut(Object in)
    {
        return toOuter((IN_T) in);
    }

    void checkWritable()
    {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
    }

    public int size()
    {
        return delegate.size();
    }

    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    public boolean contains(Object o)
    {
        return delegate.contains(convertIn((OUT_T) o));
    }

    public boolean containsAll(Collection<?> c)
    {
        for (Object o : c)
            if (!contains(o))
                return false;
        return true;
    }

    public Iterator<OUT_T> iterator()
    {
        Iterator it = delegate.iterator();
        return new Iterator<OUT_T>()
        {
            public boolean hasNext()
            {
                return it.hasNext();
            }

            public OUT_T next()
            {
                return convertOut(it.next());
            }

            public void remove()
            {
                checkWritable();
                it.remove();
            }
        };
    }

    private List<OUT_T> copy()
    {
        List<OUT_T> list = new ArrayList<>(delegate.size());
        for (Object o : delegate)
            list.add(convertOut(o));
        return list;
    }

    public Object[] toArray()
    {
        return copy().toArray();
    }

    public <T> T[] toArray(T[] a)
    {
        return copy().toArray(a);
    }

    public boolean add(OUT_T e)
    {
        checkWritable();
        return delegate.add(convertIn(e));
    }

    public boolean addAll(Collection<? extends OUT_T> c)
    {
        checkWritable();
        boolean changed = false;
        for (OUT_T e : c)
            changed |= delegate.add(convertIn(e));
        return changed;
    }

    public boolean remove(Object o)
    {
        checkWritable();
        return delegate.remove(convertIn((OUT_T) o));
    }

    public boolean removeAll(Collection<?> c)
    {
        return removeWhere(c, true);
    }

    public boolean retainAll(Collection<?> c)
    {
        return removeWhere(c, false);
    }

    private boolean removeWhere(Collection<?> c, boolean inC)
    {
        checkWritable();
        boolean changed = false;
        for (Iterator<OUT_T> it = iterator(); it.hasNext(); )
        {
            if (c.contains(it.next()) == inC)
            {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    public void clear()
    {
        checkWritable();
        delegate.clear();
    }
}
