package com.elvalix.android.clientappsdk;

/**
 * Maps each result name to its numeric code through get_value. StdClientCornerService turns
 * Success's 0 into the string "0" and treats any other ResultCode text, such as "52", as a
 * failure.
 */
enum eResultCode {

    Success(0),
    Failure(50),
    InvalidRequest(51),
    InvalidAccessId(52),
    InvalidAccessKey(53),
    InvalidQueryHash(54),
    InvalidSignature(55),
    NotAuthorized(56),
    RequestHandlededPreviously(57),
    RecordCannotBeCreated(58),
    RecordCannotBeFound(59),
    RecordCannotBeUpdated(60),
    RecordCannotBeDeleted(61),
    InvalidLoginInfo(100),
    NoAppAccountFoundForLogin(101),
    InvalidClientApplicationType(200);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eResultCode(int value) {
        _value = value;
    }
}
