/*
 * Adds four BigInteger fields to the key numbers PrivateKeyData holds; it declares no methods.
 */
package QuateMex;

import java.math.BigInteger;

class RsaKeyBase extends PrivateKeyData
{
    BigInteger publicExponent;
    BigInteger exponentP;
    BigInteger exponentQ;
    BigInteger coefficient;
}
