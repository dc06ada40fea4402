/*
 * Adds nothing to HeaderElement; all its behaviour is inherited.
 */
package QuateMex;

class SerialNumberElement extends HeaderElement
{
}
