/*
 * Abstract lookup of asymmetric, hash, keyed hash, random and symmetric algorithm objects by name;
 * subclasses do each lookup.
 */
package QuateMex;

/**
 * Source of algorithm objects by name.
 */
abstract class CryptoFactory
{
    abstract String getName();

    abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String transformation) throws CryptoException;

    abstract HashAlgorithm getHashAlgorithm(String hashName) throws CryptoException;

    abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String hmacName) throws CryptoException;

    abstract RandomGenerator getRandomNumberGenerator(String name) throws CryptoException;

    abstract SymmetricAlgorithm getSymmetricAlgorithm(String transformation) throws CryptoException;

    /**
     * Needs a no-argument constructor: a missing one throws NoSuchMethodException, and a
     * constructor failure comes wrapped in InvocationTargetException.
     */
    Object instantiate(Class<?> cls) throws Exception
    {
        return cls.getDeclaredConstructor().newInstance();
    }
}
