/*
 * A DerStructure whose tag is 2, the DER tag for INTEGER.
 */
package QuateMex;

class IntegerField extends DerStructure
{
    IntegerField()
    {
        tag = 2;
    }
}
