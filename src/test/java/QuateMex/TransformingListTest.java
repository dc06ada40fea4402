/*
 * Tests TransformingList, a list view that converts each backing value on the way out and each
 * given value back on the way in; here 3 is shown as "#3". A writable view is taken through add,
 * insert, set, a list-iterator set, a sub-list remove and removeAll, and after that the backing
 * ArrayList is checked directly. A read-only view over the same list must refuse every write path,
 * including iterators and sub-lists, and leave the backing list as it was.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import org.junit.jupiter.api.Test;

class TransformingListTest
{
    private static TransformingList<String, Integer> view(List<Integer> backing, boolean readOnly)
    {
        return new TransformingList<String, Integer>(backing, readOnly)
        {
            @Override
            protected String toOuter(Integer in)
            {
                return "#" + in;
            }

            @Override
            protected Integer toInner(String out)
            {
                // Drops the leading character and parses the rest, so "#10" becomes 10.
                return Integer.valueOf(out.substring(1));
            }
        };
    }

    @Test
    void convertsBothWaysAndRefusesWritesWhenReadOnly()
    {
        List<Integer> backing = new ArrayList<>(List.of(1, 2, 3));
        TransformingList<String, Integer> list = view(backing, false);
        assertEquals("#2", list.get(1));
        list.add("#4");
        list.add(0, "#0");
        list.set(1, "#10");
        // Trace from [1, 2, 3]: add "#4" gives [1, 2, 3, 4], add(0, "#0") gives [0, 1, 2, 3, 4],
        // and set(1, "#10") gives [0, 10, 2, 3, 4].
        assertEquals(List.of(0, 10, 2, 3, 4), backing);
        assertTrue(list.contains("#3"));
        assertEquals(2, list.indexOf("#2"));
        ListIterator<String> it = list.listIterator(2);
        assertEquals("#2", it.next());
        it.set("#20");
        list.subList(3, 5).remove("#4");
        list.removeAll(List.of("#0"));
        // The iterator's set makes [0, 10, 20, 3, 4]. subList(3, 5) covers the values 3 and 4, and
        // removing "#4" there leaves [0, 10, 20, 3]. removeAll then drops 0.
        assertEquals(List.of(10, 20, 3), backing);
        assertEquals(List.of("#10", "#20", "#3"), new ArrayList<>(list));

        TransformingList<String, Integer> ro = view(backing, true);
        assertEquals("#20", ro.get(1));
        assertThrows(UnsupportedOperationException.class, () -> ro.add("#5"));
        assertThrows(UnsupportedOperationException.class, () -> ro.set(0, "#5"));
        assertThrows(UnsupportedOperationException.class, () -> ro.remove(0));
        assertThrows(UnsupportedOperationException.class, () -> ro.listIterator().add("#5"));
        assertThrows(UnsupportedOperationException.class, () -> ro.subList(0, 1).clear());
        Iterator<String> i = ro.iterator();
        i.next();
        assertThrows(UnsupportedOperationException.class, i::remove);
        assertEquals(List.of(10, 20, 3), backing);
    }
}
