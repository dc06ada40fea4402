package QuateMex;

/** What an execution gives back, for a ResultMapper to turn into a ValueMap. */
interface ExecutionResult
{
}
