/*
 * Handles an rsb:catch tag that runs its child tags only when a stored exception's code matches
 * the tag's code pattern. The constructor checks that the parent tag is call, try, render or
 * script, and accepts only a "code" attribute, which defaults to "*". A caller must pass the
 * exception to setException before calling execute; execute does nothing while no exception is
 * set. On a match, execute sets failed and fills an error record with the message, code and
 * details plus a copy of the outer variables. It then runs each child handler inside a new scope
 * whose values come from that record, and finally pops the scope and empties the record.
 */
package QuateMex;

import java.util.Enumeration;

public class CatchHandler
  implements TagHandler
{
  // Constants
  private static final String ERROR_VARIABLE = "_error";

  // Fields
  private boolean failed;
  private Expression codeExpr;
  private String codeValue;
  private ValueMap errorRecord;
  private String errorVarName = null;
  private FunctionException exception;
  private TemplateNode node;

  // Constructors
  public CatchHandler(TemplateNode node) throws TemplateException
  {
    this.node = node;

    // Initialize
    failed = false;

    // Validate
    Validator.validate(this.node.getParentNode());

    // Any other parent tag makes construction fail with a TemplateException naming the parent.
    if (! (this.node.getParentNode().getTagName().equals("call") ||
           this.node.getParentNode().getTagName().equals("try") ||
           this.node.getParentNode().getTagName().equals("render") ||
           this.node.getParentNode().getTagName().equals("script")))
      throw new TemplateException("rsb:catch", "rsb:catch is not allowed as a child of " + this.node.getParentNode().getDescription() + ".", this.node);

    // The "*" expression stays in use when no code attribute is given; every attribute other than
    // code is rejected in the loop below.
    codeExpr = new Expression("*", this.node);
    Enumeration attributes = this.node.attributes.elements();
    while (attributes.hasMoreElements())
    {
      TagAttribute tagAttribute = (TagAttribute)attributes.nextElement();
      String attrName = tagAttribute.getName();
      String attrValue = tagAttribute.getValue();

      if (attrName.equals("code"))
      {
        codeExpr = new Expression(attrValue, this.node);
      }
      else
        throw new TemplateException("rsb:catch", "Unknown attribute " + attrName + ".", this.node);
    }
  }

  // Properties
  public boolean isFailed()
  {
    return failed;
  }

  // Methods
  public void execute(ExecutionContext context) throws FunctionException
  {
    if (exception == null)
      return;

    // A constant expression is evaluated once and cached in codeValue, while a non-constant one is
    // evaluated again on every call, since its value may depend on the context.
    if (!codeExpr.isConstant() || codeValue == null)
      codeValue = codeExpr.evaluate(context);
    // When the codes do not match, the children are skipped and failed keeps its current value.
    if (ValueUtil.matches(exception.getCode(), codeValue))
    {
      failed = true;

      // Format message for failed operation
      String message;
      if (exception.getMessage() != null)
        message = exception.getMessage();
      else
        message = ValueUtil.describe(exception);

      ValueMap outerValues = context.getVariables();
      // The variable name and its record are created on the first match and reused by later
      // executions of this handler.
      if (errorRecord == null || errorVarName == null)
      {
        errorVarName = context.createVariableName(ERROR_VARIABLE);
        errorRecord = context.getValueMap(errorVarName);
      }
      errorRecord.put("_description", message);
      errorRecord.put("_message", message);
      errorRecord.put("_code", exception.getCode());
      errorRecord.put("_details", exception.getDetails());

      // Copy the outer variables into the error record
      errorRecord.putAll(outerValues);

      // >> INSIDE SCOPE (entered only here, where the finally below leaves it)
      context.enterScope();
      context.pushNode(node.scope);
      context.push(errorRecord);

      try
      {
        // Execute all child tags
        Enumeration children = node.getChildren().elements();
        while (children.hasMoreElements())
        {
          TemplateNode childNode = (TemplateNode)children.nextElement();
          TagHandler handler = (TagHandler)childNode.handler;
          if (handler != null) handler.execute(context);
        }
      }
      finally
      {
        // LEAVE SCOPE
        context.popScope();
        // The record is emptied so that error fields and copied outer variables from this run do
        // not remain in the next one.
        errorRecord.setName(null);
        errorRecord.clear();
      }
    }
  }

  public void setException(FunctionException exception)
  {
    // Resetting failed makes isFailed report false for the new exception until execute finds a
    // match.
    failed = false;
    this.exception = exception;
  }

}
