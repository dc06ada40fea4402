/*
 * Writes a meta row and two item rows to a cache file in a temporary folder, reads the file into a
 * fresh ExecutionContext, and checks that metadata, namespaces and numbered columns come back
 * intact. It then writes and reads a separately named table in the same file.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheStoreTest
{
    @Test
    void writesThenReadsMetaDataNamespacesAndNumberedColumns(@TempDir File dir) throws Exception
    {
        // The first map in the written vector comes back as the meta item and the rest come back
        // as items: three maps go in, and getMetaItem plus two items come out.
        ValueMap meta = new ValueMap(), first = new ValueMap(), second = new ValueMap();
        meta.put("title", "Accounts");
        meta.addNamespace("m", "urn:meta");
        first.addNamespace("a", "urn:item");
        first.put("id", "1");
        // The numbered columns x#1 and x#2 read back as one column x with a count of 2, so
        // getValueAt("x", 2) gives "q".
        first.put("x#1", "p");
        first.put("x#2", "q");
        second.put("id", "2");
        second.put("x#1", "r");
        second.put("x#2", "s");
        Vector<ValueMap> values = new Vector<>(java.util.List.of(meta, first, second));
        String file = new File(dir, "cache.db").getPath();

        CacheStore.writeCache(new ExecutionContext(), values, file, null);
        ExecutionContext ctx = new ExecutionContext();
        CacheStore.readCache(ctx, file, null);

        ValueMap readMeta = ctx.getMetaItem();
        assertEquals("Accounts", readMeta.getValue("title"));
        // The meta item that is read holds a cached date, though none was put into the written
        // one.
        assertNotNull(readMeta.getValue("rsb:cached_date"));
        assertEquals("urn:meta", readMeta.getNamespaces().get("m"));
        Vector<ValueMap> items = ctx.getItems();
        assertEquals(2, items.size());
        assertEquals("urn:item", items.get(0).getNamespaces().get("a"));
        assertEquals("1", items.get(0).getValue("id"));
        assertEquals(2, items.get(0).getCount("x"));
        assertEquals("q", items.get(0).getValueAt("x", 2));
        assertEquals("r,s", items.get(1).getValue("x#1") + "," + items.get(1).getValue("x#2"));
        assertTrue(items.get(1).getNamespaces().isEmpty());

        // A selected table is replaced alone and read instead of the data table.
        Vector<ValueMap> other = new Vector<>(java.util.List.of(new ValueMap(), second));
        CacheStore.writeCache(new ExecutionContext(), other, file, "extra");
        ctx = new ExecutionContext();
        CacheStore.readCache(ctx, file, "extra");
        assertEquals("2", ctx.getItems().get(0).getValue("id"));
        assertEquals(1, ctx.getItems().size());
        ctx = new ExecutionContext();
        // A table name that is not in the file falls back to the data table and its two items.
        CacheStore.readCache(ctx, file, "missing");
        assertEquals(2, ctx.getItems().size());
    }
}
