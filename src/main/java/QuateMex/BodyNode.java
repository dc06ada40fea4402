/*
 * An empty subclass that behaves exactly as HeaderElement does.
 */
package QuateMex;

class BodyNode extends HeaderElement
{
}
