package QuateMex;

class FooterElement extends HeaderElement
{
}
