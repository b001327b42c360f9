package com.elvalix.android.apisdk;

/**
 * Result codes returned for API requests
 *
 */
enum eResultCode {
	/**
	 * Successful request
	 */
	Success (0),
	
	/// <summary>
	/// Request failed for an unknown reason
	/// </summary>
	/// <remarks>
	/// This will probably occur when there is a server error, but otherwise no failure reason can be established
	/// </remarks>
	Failure (50),

	/// <summary>
	/// A required or necessary parameter was not sent with the request and or the parameter values were malformed
	/// </summary>
	/// <remarks>
	/// <para>Ensure that all required parameters are sent in the request and that the parameter values are formatted
	/// correctly</para>
	/// <para>This is typically accompanied by a more detailed message listing which parameters and values are required</para>
	/// </remarks>
	InvalidRequest (51),
	
	/// <summary>
	/// Access ID not recognized or malformed
	/// </summary>
	/// <remarks>
	/// The access id sent with the request was malformed or is an id that we don't recognize
	/// </remarks>
	InvalidAccessId (52),
	
	/// <summary>
	/// Access Key not recognized or malformed
	/// </summary>
	/// <remarks>
	/// The access key sent with the request was malformed or is a key that we don't recognize
	/// </remarks>
	InvalidAccessKey (53),
	
	/// <summary>
	/// The hashed request parameter values do mot match the calculated hash on the parameters that were sent
	/// </summary>
	/// <remarks>
	/// This usually occurs if the hashed parameter values were in different case than the original case of the parameter.
	/// All hashed parameter values are first transformed to lower case before they are hashed using MD5 into a HEX value
	/// </remarks>
	InvalidQueryHash (54),
	
	/// <summary>
	/// The signed parameter data does mot match the calculated signature for the parameters that were sent
	/// </summary>
	/// <remarks>
	/// This usually occurs if the signed parameter values were in different case than the original case of the parameter.
	/// All signed parameter values are first transformed to lower case before they are hashed using MD5 into a HEX value
	/// and are then signed using HMAC SHA1 with the users secret key, the signature is transformed to a base64 string
	/// and then URL encoded
	/// </remarks>
	InvalidSignature (55),
	
	/// <summary>
	/// The requested action was not allowed
	/// </summary>
	/// <remarks>
	/// The user credentials sent with the request cannot perform the requested action
	/// </remarks>
	NotAuthorized (56),

	/// <summary>
	/// The request was handled previously
	/// </summary>
	/// <remarks>
	/// If the request makes a change to a record in the database then it can typically only be executed once, if you
	/// resend a request to change the same record, it will be flagged has already being handled, to prevent the same
	/// thing from happening twice
	/// </remarks>
	RequestHandlededPreviously (57),
	
	/// <summary>
	/// A record could not be created by the request
	/// </summary>
	/// <remarks>
	/// This will probably occur when there is a server error, but otherwise no failure reason can be established
	/// </remarks>
	RecordCannotBeCreated (58),
	
	/// <summary>
	/// The specified record could not be found
	/// </summary>
	/// <remarks>
	/// This responce code is sent back to clients when a requested record could not be found
	/// </remarks>
	RecordCannotBeFound (59),
	
	/// <summary>
	/// The specified record could not be updated
	/// </summary>
	/// <remarks>
	/// This responce code is sent back to clients when a record could not be updated, this could be caused by a database
	/// error or failed business logic
	/// </remarks>
	RecordCannotBeUpdated (60),
	
	/// <summary>
	/// The specified record could not be deleted
	/// </summary>
	/// <remarks>
	/// This responce code is sent back to clients when a record could not be deleted, this could be caused by a database
	/// error or failed business logic
	/// </remarks>
	RecordCannotBeDeleted (61),
	
	/// <summary>
	/// No login information was specified or it was incomplete
	/// </summary>
	/// <remarks>
	/// This responce code is sent back if no login information was included with a request or if required pieces of
	/// information were missing
	/// </remarks>
	InvalidLoginInfo (100),
	
	/// <summary>
	/// The login information that was supplied is not associated with an account for the requested application
	/// </summary>
	/// <remarks>
	/// This responce code is sent back if the login information supplied does not match any account information
	/// </remarks>
	NoAppAccountFoundForLogin (101),
	
	/// <summary>
	/// The requested client application type is not recognized
	/// </summary>
	/// <remarks>
	/// This responce code is sent back if the requested client application type is not recognized as a valid value
	/// </remarks>
	InvalidClientApplicationType (200);
		
	/**
	 * The numeric code each constant carries. The codes leave gaps (0, 50 to 61, 100, 101, 200),
	 * so ordinal() never matches them, and only this value identifies a result.
	 */
	private final int _value;
	
	/**
	 * Compare results by this value, not by ordinal() or name(). Reordering or inserting constants
	 * leaves these numbers unchanged, but editing a number here changes which result it means.
	 */
	int get_value() { return _value; }
	
	/**
	 * Each constant passes its code here. Two constants given the same number could not be told
	 * apart by get_value(), so keep the numbers distinct.
	 */
	eResultCode(int value) {
		this._value = value;
	}
}
