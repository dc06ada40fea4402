package QuateMex;

import java.util.Enumeration;

class DefaultElementProcessor implements TagHandler
{
	private TemplateNode defaultElement;

	/**
	 * The parent is validated first and must be rsb:select; otherwise construction fails, pointing
	 * at this element.
	 */
	public DefaultElementProcessor(TemplateNode elem) throws TemplateException
	{
		defaultElement = elem;
		Validator.validate(defaultElement.getParent());

		if(!defaultElement.getParent().getName().equals("rsb:select"))
		{
			throw new TemplateException(
				"rsb:default", "rsb:default cannot be a child of " +
				defaultElement.getParent().getName()+".", defaultElement);
		}
	}

	/**
	 * Reset and positioned first so children emit at this element's location. Children without a
	 * handler are skipped.
	 */
	public void emitChildren(ExecutionContext ctx) throws FunctionException
	{
		// Put the context at right parent location:
		ctx.reset();
		ctx.setPosition(defaultElement.location);

		for(Enumeration e=defaultElement.getChildren().elements(); e.hasMoreElements(); )
		{
			TemplateNode child = (TemplateNode)e.nextElement();
			TagHandler processor = (TagHandler)child.handler;

			if(processor!=null)
				processor.emitChildren(ctx);
		}
	}
}
