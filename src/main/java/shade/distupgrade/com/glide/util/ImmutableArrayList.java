/*
 * Holds a copy of a collection in an ArrayList whose overridden mutators each throw
 * IllegalStateException, so code typed against ArrayList can be handed a read-only list; reads
 * such as get, size and iteration come from the superclass unchanged.
 */
package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ImmutableArrayList<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;
    private static final String ERROR_MSG_MUTATION = "Attempt to mutate ImmutableArrayList instance";
    
    public ImmutableArrayList(Collection<? extends E> c)
    {
        // The superclass constructor copies the elements of c here, and this is the only place the
        // list is filled, because add and addAll below refuse.
        super(c);
    }

    @Override
    public boolean add(E e)
    {
        // Throws instead of returning false, so a caller can never mistake a refused add for an
        // ordinary "unchanged" result.
        throw new IllegalStateException(ERROR_MSG_MUTATION);
    }

    @Override
    public void add(int index, E element)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);        
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);        
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);        
    }

    @Override
    public void clear()
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);
    }

    @Override
    public void ensureCapacity(int minCapacity)
    {
        // Changing capacity leaves the contents alone but is refused as well, so every capacity
        // call fails the same way as a content change.
        throw new IllegalStateException(ERROR_MSG_MUTATION);        
    }

    @Override
    public E remove(int index)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);     
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public E set(int index, E element)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public void trimToSize()
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public boolean remove(Object o)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator)
    {
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }

    @Override
    public void sort(Comparator<? super E> c)
    {
        // Since Java 8, Collections.sort delegates to List.sort, so sorting this list through that
        // utility throws too.
        throw new IllegalStateException(ERROR_MSG_MUTATION);  
    }
    
}
