/*
 * Presents a List of OUT_T backed by a delegate List of IN_T: reads convert delegate elements
 * outward, writes convert arguments inward, and the delegate holds the data. add, remove and set
 * throw UnsupportedOperationException when readOnly is set, and iterators and sublists receive the
 * same flag. Iterators and sublists are anonymous subclasses that forward toOuter and toInner to
 * this list, so every view uses one conversion.
 */
package QuateMex;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * A list that represents an underlying list, but transforms all elements in the underlying list
 */
public abstract class TransformingList<OUT_T, IN_T> extends TransformingCollection<OUT_T,IN_T> implements List<OUT_T>
{
	
	private List delegate = null;
	
	public TransformingList(List delegateList, boolean readOnly)
	{
		super(delegateList, readOnly);
		delegate = delegateList;
	}

	public void add(int index, OUT_T element) 
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		delegate.add(index, convertIn(element));
	}
	
	public boolean addAll(int index, Collection<? extends OUT_T> c) {
		throw new RuntimeException("AddAll is not yet implemented.");
	}

	public OUT_T get(int index) {
		return convertOut(delegate.get(index));
	}

	/**
	 * The argument is cast unchecked to OUT_T, converted inward and searched for in the delegate,
	 * so matching follows the equals of the inner elements.
	 */
	public int indexOf(Object o) {
		return delegate.indexOf(convertIn((OUT_T)o));
	}

	public int lastIndexOf(Object o) {
		return delegate.lastIndexOf(convertIn((OUT_T)o));
	}

	public ListIterator<OUT_T> listIterator(int index) {
        return new TransformingListIterator<OUT_T, IN_T>(delegate.listIterator(index), readOnly)
        {
			@Override 
			protected OUT_T outerOf(IN_T in)
			{
				return TransformingList.this.toOuter(in);
			}
			
			@Override
			protected IN_T innerOf(OUT_T out)
			{
				return TransformingList.this.toInner(out);
			}
        };
	}

	public ListIterator<OUT_T> listIterator() {
		return listIterator(0);
	}
	
	public OUT_T remove(int index) 
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		return convertOut(delegate.remove(index));
	}

	public OUT_T set(int index, OUT_T element) 
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		return convertOut(delegate.set(index, convertIn(element)));
	}

	/**
	 * Backed by delegate.subList, so changes made through the sublist reach this list's delegate,
	 * and conversions still come from this list.
	 */
	public List<OUT_T> subList(int fromIndex, int toIndex) 
	{
		return new TransformingList<OUT_T, IN_T>(delegate.subList(fromIndex, toIndex), readOnly)
        {
            
			@Override
			protected OUT_T toOuter(IN_T in)
			{
				return TransformingList.this.toOuter(in);
			}

			@Override 
			protected IN_T toInner(OUT_T out)
			{
				return TransformingList.this.toInner(out);
			}
        };
	}
}
