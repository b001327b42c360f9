/*
 * Checked exception that can carry an Error payload next to the usual message and cause.
 * getErrorCode returns the payload's int code, or 0 when the exception was built without one.
 */
package com.elvalix.android.contexcacssdk;

public class ContexCacsException
      extends Exception
{
   private static final long serialVersionUID = 6274892186946330678L;
   /**
    * Error here is this package's Error class, which takes precedence over java.lang.Error; it
    * stays null when a constructor without an Error argument is used.
    */
   private Error _cacsError = null;

   /**
    * Calls the no-argument super constructor, so getMessage() returns null and only the error code
    * is set.
    */
   public ContexCacsException(Error cacsErr)
   {
      _cacsError = cacsErr;
   }

   public ContexCacsException(String message)
   {
      super(message);
   }

   public ContexCacsException(Error cacsErr, String message)
   {
      super(message);
      _cacsError = cacsErr;
   }

   public ContexCacsException(String message, Exception innerException)
   {
      super(message, innerException);
   }

   public ContexCacsException(Error cacsErr, String message, Exception innerException)
   {
      super(message, innerException);
      _cacsError = cacsErr;
   }

   public int getErrorCode()
   {
      // An Error with code 40101 yields 40101; an exception built from a message alone yields 0.
      return null != _cacsError ? _cacsError.code : 0;
   }
}
