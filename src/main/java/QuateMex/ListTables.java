/*
 * Adds nothing to SugarMetadataProvider; all its behaviour is inherited from that class.
 */
package QuateMex;

public class ListTables extends SugarMetadataProvider
{
}
