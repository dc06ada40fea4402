package QuateMex;

/**
 * Loads a crypto provider class by name and forwards each algorithm request to the provider's
 * public method of the same name. It calls that method through reflection with the name string as
 * the only argument, and casts the result to the expected type. Each failure in the lookup or the
 * call is wrapped in a CryptoException whose message names the algorithm kind and the requested
 * transformation.
 */
class ReflectiveCryptoFactory extends CryptoFactory
{
  // Fields
  private String className = "";
  private Object provider = null;

  // Methods
  private static Object invokeMethod(Object object, String methodName, Object[] args) throws CryptoException
   {
     try
     {
       Class[] typeList = new Class[0];
       if (args != null)
       {
         // Parameter types come from the arguments' runtime classes, and getMethod needs an exact
         // match, so the provider's method must declare a String parameter. A null argument also
         // ends in the catch below, because calling getClass on it throws.
         typeList = new Class[args.length];
         for (int i = 0; i < args.length; i++)
           typeList[i] = args[i].getClass();
       }

       return object.getClass().getMethod(methodName, typeList).invoke(object, args);
     }
     catch (Exception e)
     {
       // Every failure is reported with this message, including exceptions thrown by the invoked
       // method itself.
       throw new CryptoException("Could not call method \"" + methodName + "\": method does not exist.");
     }
   }

   private static Object createAlgorithm(Object provider, String method,
     String transformation, String algorithmName) throws CryptoException
   {
     try
     {
       return invokeMethod(provider, method, new Object[] { transformation });
     }
     catch (Exception xc)
     {
       // The inner CryptoException is wrapped again, so its text appears after the algorithm kind
       // and the transformation.
       throw new CryptoException("Could not create instance of " + algorithmName +
         " \"" + transformation + "\": " + ExceptionMessages.describe(xc));
     }
   }

   // Constructors
   public ReflectiveCryptoFactory(String className) throws Exception
   {
     // If the class cannot be loaded or instantiated, the exception goes to the caller and no
     // factory is created.
     provider = instantiate(Class.forName(className));
     this.className = className;
   }

   // Properties
   @Override
   public String getName()
   {
     return className;
   }

   // Methods
   @Override
   public AsymmetricAlgorithm getAsymmetricAlgorithm(String transformation) throws CryptoException
   {
      // A result of the wrong type fails at this cast with an unchecked ClassCastException, which
      // is not wrapped in a CryptoException.
      return (AsymmetricAlgorithm)createAlgorithm(provider,
        "getAsymmetricAlgorithm", transformation, "asymmetric algorithm");
   }

   @Override
   public HashAlgorithm getHashAlgorithm(String hashName) throws CryptoException
   {
      return (HashAlgorithm)createAlgorithm(provider,
        "getHashAlgorithm", hashName, "hash algorithm");
   }

   @Override
   public KeyedHashAlgorithm getKeyedHashAlgorithm(String hmacName) throws CryptoException
   {
      return (KeyedHashAlgorithm)createAlgorithm(provider,
        "getKeyedHashAlgorithm", hmacName, "keyed hash algorithm");
   }

   @Override
   public RandomGenerator getRandomNumberGenerator(String name) throws CryptoException
   {
      return (RandomGenerator)createAlgorithm(provider,
        "getRandomNumberGenerator", name, "random number generator");
   }

   @Override
   public SymmetricAlgorithm getSymmetricAlgorithm(String transformation) throws CryptoException
   {
      return (SymmetricAlgorithm)createAlgorithm(provider,
        "getSymmetricAlgorithm", transformation, "symmetric algorithm");
   }

}
