package QuateMex;

import java.util.ListIterator;

/**
 * A list iterator over an underlying one, converting with outerOf on the way out and innerOf on
 * the way in. A read-only one refuses remove, set and add.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class TransformingListIterator<OUT_T, IN_T> implements ListIterator<OUT_T>
{
    private final ListIterator delegate;
    private final boolean readOnly;

    public TransformingListIterator(ListIterator delegateIterator, boolean readOnly)
    {
        this.delegate = delegateIterator;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T outerOf(IN_T in);

    protected abstract IN_T innerOf(OUT_T out);

    private void checkWritable()
    {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    public OUT_T next()
    {
        return outerOf((IN_T) delegate.next());
    }

    public boolean hasPrevious()
    {
        return delegate.hasPrevious();
    }

    public OUT_T previous()
    {
        return outerOf((IN_T) delegate.previous());
    }

    public int nextIndex()
    {
        return delegate.nextIndex();
    }

    public int previousIndex()
    {
        return delegate.previousIndex();
    }

    public void remove()
    {
        checkWritable();
        delegate.remove();
    }

    public void set(OUT_T e)
    {
        checkWritable();
        delegate.set(innerOf(e));
    }

    public void add(OUT_T e)
    {
        checkWritable();
        delegate.add(innerOf(e));
    }
}
