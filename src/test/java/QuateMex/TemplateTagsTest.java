/*
 * Tests two template tag handlers by building small TemplateNode trees by hand. CatchHandler runs
 * its body only when the code of the exception set on it matches its code attribute.
 * DefaultElementProcessor emits its children only when it sits under rsb:select. A recording child
 * records what its expressions give, or its context position, into a list, so the list shows
 * whether the children ran and what they could see. Each constructor is also shown refusing a
 * wrong parent.
 */
package QuateMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TemplateTagsTest
{
    /** A child element that records what "[name]" gives when it runs. */
    private static List<String> recordingChild(TemplateNode parent, String... names) throws Exception
    {
        List<String> seen = new ArrayList<>();
        TemplateNode child = new TemplateNode(parent, "rsb:set", new TemplateLocation(3, 5));
        List<Expression> reads = new ArrayList<>();
        for (String name : names)
            reads.add(new Expression("[" + name + "]", child));
        child.handler = new TagHandler()
        {
            @Override
            public void execute(ExecutionContext ctx) throws FunctionException
            {
                for (Expression read : reads)
                    seen.add(read.evaluate(ctx));
            }

            @Override
            public void emitChildren(ExecutionContext ctx)
            {
                seen.add(String.valueOf(ctx.getPosition()));
            }
        };
        return seen;
    }

    @Test
    void catchRunsItsChildrenOnlyWhenTheCodeMatches() throws Exception
    {
        TemplateNode script = new TemplateNode(null, "rsb:script", new TemplateLocation(1, 1));
        TemplateNode node = new TemplateNode(script, "rsb:catch", new TemplateLocation(2, 3));
        node.attributes.add(new TagAttribute("code", "[want]"));
        List<String> seen = recordingChild(node, "_code", "_message", "outer");
        CatchHandler handler = new CatchHandler(node);
        ExecutionContext ctx = new ExecutionContext();
        // The pattern "Sugar*" matches the code "SugarCRMError" by its prefix.
        ctx.getVariables().put("want", "Sugar*");
        ctx.getVariables().put("outer", "o");

        handler.setException(new FunctionException("SugarCRMError", "boom"));
        handler.execute(ctx);
        assertTrue(handler.isFailed());
        // Inside the body, _code and _message give the exception's code and message, and outer
        // variables stay visible.
        assertEquals(List.of("SugarCRMError", "boom", "o"), seen);
        // Once the catch has run, _code is no longer set in the context.
        assertNull(ctx.lookup("_code"));

        handler.setException(new FunctionException("rsb:cache", "no"));
        handler.execute(ctx);
        assertFalse(handler.isFailed());
        // "rsb:cache" does not match "Sugar*", so nothing is added and the handler reports no
        // failure.
        assertEquals(3, seen.size());

        // The code expression is read again on each run.
        ctx.getVariables().put("want", "rsb:cache");
        handler.execute(ctx);
        assertEquals(List.of("SugarCRMError", "boom", "o", "rsb:cache", "no", "o"), seen);

        // Null locations are enough here, since the constructor throws on the parent before any
        // location is needed.
        TemplateNode wrong = new TemplateNode(new TemplateNode(null, "rsb:set", null), "rsb:catch", null);
        TemplateException e = assertThrows(TemplateException.class, () -> new CatchHandler(wrong));
        assertEquals("rsb:catch is not allowed as a child of rsb:set.", e.getMessage());
    }

    @Test
    void defaultEmitsItsChildrenOnlyInsideSelect() throws Exception
    {
        TemplateNode select = new TemplateNode(null, "rsb:select", new TemplateLocation(1, 1));
        TemplateNode node = new TemplateNode(select, "rsb:default", new TemplateLocation(4, 2));
        List<String> seen = recordingChild(node);
        new DefaultElementProcessor(node).emitChildren(new ExecutionContext());
        assertEquals(List.of("line 4, column 2"), seen);

        TemplateNode wrong = new TemplateNode(new TemplateNode(null, "rsb:case", null), "rsb:default", null);
        TemplateException e = assertThrows(TemplateException.class, () -> new DefaultElementProcessor(wrong));
        assertEquals("rsb:default cannot be a child of rsb:case.", e.getMessage());
    }
}
