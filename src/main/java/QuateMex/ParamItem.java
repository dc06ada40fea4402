package QuateMex;

/**
 * One entry of a ParamHolder.
 */
interface ParamItem
{
}
