/*
 * A HeaderElement that adds nothing of its own and keeps HeaderElement's behaviour unchanged.
 */
package QuateMex;

class DataElement extends HeaderElement
{
}
