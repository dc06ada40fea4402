package QuateMex;

class TrailerElement extends HeaderElement
{
}
