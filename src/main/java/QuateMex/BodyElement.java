/*
 * An empty subclass that behaves exactly as HeaderElement does.
 */
package QuateMex;

class BodyElement extends HeaderElement
{
}
