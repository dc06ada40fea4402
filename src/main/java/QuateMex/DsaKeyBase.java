/*
 * Private key data with five BigInteger fields, p, q, g, x and y, all null until set.
 */
package QuateMex;

import java.math.BigInteger;

class DsaKeyBase extends PrivateKeyData
{
    BigInteger p;
    BigInteger q;
    BigInteger g;
    BigInteger x;
    BigInteger y;
}
