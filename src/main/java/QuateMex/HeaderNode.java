/*
 * A HeaderElement subtype that adds no members of its own.
 */
package QuateMex;

class HeaderNode extends HeaderElement
{
}
