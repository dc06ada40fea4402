package QuateMex;

import java.math.BigInteger;

/**
 * Numbers of a private key and the password it goes with.
 */
class PrivateKeyData implements AsymmetricAlgorithm
{
    BigInteger modulus;
    BigInteger privateExponent;
    BigInteger primeP;
    BigInteger primeQ;
    String password;

    void setPassword(String password)
    {
        this.password = password;
    }

    void init(String password)
    {
        setPassword(password);
    }
}
