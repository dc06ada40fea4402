package QuateMex;

/**
 * The context of a REST resource request; its params are its inputs.
 */
public interface RequestContext extends ConnectorContext
{
  String getParam(String name);
}
