package com.elvalix.android.contexcacssdk;

/**
 * These are plain int constants, so several names share one value: BeyondLimits_40005 and
 * ExceedMaxCharacters_40005 are both 40005, and a code alone cannot tell them apart.
 */
public class eErrorCode
{
   /*
    * Generic Errors
    */
   // The service URL request specified an invalid API version or all other errors not listed below.
   public static final int MissingParameter_40001 = 40001;
   // The service URL parameter was of a wrong data type.
   public static final int InvalidParameterValue_40002 = 40002;
   // The input exceeded an allowed maximum value.
   public static final int BeyondLimits_40005 = 40005;
   // The input has too many characters.
   public static final int ExceedMaxCharacters_40005 = 40005;
   // The resource requested was not found.
   public static final int PartyNotFound_40401 = 40401;
   /**
    * Equal to PartyNotFound_40401, ConferenceNotFound_40401 and BridgeNotFound_40401; two of these
    * in one switch are duplicate case labels and do not compile.
    */
   public static final int PartiesNotFound_40401 = 40401;
   /**
    * 40402 is a separate value, so this one can be told apart by code.
    */
   public static final int PartiesNotFound_40402 = 40402;
   /**
    * Equal to the other 40401 names; which resource was missing has to come from the request that
    * was made.
    */
   public static final int ConferenceNotFound_40401 = 40401;
   /**
    * Also 40401, the same value as the three names above.
    */
   public static final int BridgeNotFound_40401 = 40401;
   // Request time-out.
   public static final int RequestTimeout_40801 = 40801;

   /*
    * Authentication Errors
    */
   // A user name and password encoded using base 64 encoding for the Authorization header could not be associated with a valid user.
   // User name and password encoded using base 64 is not valid. It must be encoded as 'username:password'.
   public static final int InvalidLoginCredentials_40101 = 40101;
   // Incomplete or invalid user name and password encoding using base 64.
   public static final int InvalidUserId_40102 = 40102;

   /*
    * Limits Errors
    */
   // The maximum amount of users configured for the API has been reached.
   public static final int MaximumUsersReached_40103 = 40103;
   // Only users assigned to a conference bridge can make this request.
   public static final int UserNotAssociated_40105 = 40105;

   /*
    * State Errors
    */
   // A request to operate on a conference or party at a time in the call progression that is not allowed.
   public static final int WrongState_41201 = 41201;
   // Operation not permitted for the WebOperator party type.
   public static final int NoWebOperator_41202 = 41202;

   /*
    * Server Errors
    */
   // An exception occurred within the allowed Contex CACS scope of responsibility.
   public static final int CASError_50002 = 50002;
   // CACS resource was not available.
   public static final int CASUnavailable_50003 = 50003;
   // Unexpected I/O and other server errors.
   public static final int ServerError_50001 = 50001;
}
