package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Thin HTTP client for the cACS conference controls. Each call builds one POST URL, uses a fresh
 * HttpClient for that request and shuts it down afterwards, so no connections are shared between
 * calls.
 */
class StdClient implements IClient {

  private final static String LOG_TAG = StdClient.class.getName();

  /**
   * Base URL that every path is appended to. It must end with "/", because "conferences/" is added
   * directly after it.
   */
  private String _cacsServiceUrl;

  @Override
  public void recordConference( String userId, String confId, eRecordingControl control ) throws ContexCacsException {
    // Only null or zero-length values are rejected here. A whitespace-only id still goes into the
    // URL.
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
        
    Log.i( LOG_TAG, "Control call '" + confId + "' recording as '" + control.toString() + "' with userId '" + userId + "'" );
    
    StringBuilder url = new StringBuilder();
    // Produces base + "conferences/{confId}?ui={userId}&action=...". Both ids are appended as
    // given, so they must already be valid in a URL path and query.
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // Any value other than Start or Pause sends stop_recording.
    if( control == eRecordingControl.Start ) {
      url.append( "&action=start_recording");
    }
    else if( control == eRecordingControl.Pause ) {
      url.append( "&action=pause_recording");      
    }
    else {
      url.append( "&action=stop_recording");
    }
    // Send POST request to cACS for conference record
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      // Only 202 counts as success. A 200 or 204 falls through to the default branch and throws.
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      // These statuses are expected to carry a JSON error body. Any other status throws with only
      // the status line, for example "503 Service Unavailable".
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        // readLine drops line breaks, so a multi-line JSON body is joined into one line. Gson
        // still parses that.
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        // Parsing happens only after both streams are closed, so a JsonSyntaxException cannot
        // leave them open.
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        // The message reads "status code message", for example "404 <code> <message>". The parsed
        // Error travels with the exception so callers can inspect it.
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      // Rethrow unchanged, so the catch-all below does not wrap it again and lose the Error
      // attached above.
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      // ClientProtocolException extends IOException, so it must be caught before the IOException
      // clause.
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      // This clause is reached when the error body is not valid JSON for Error.
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      // This also runs after the 202 return and after every throw, so each request's connections
      // are released on every path.
      httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  public void lockUnlockConference( String userId, String confId, boolean lockIt ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, (lockIt ? "Locking" : "Unlocking") + " call '" + confId + "' with userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // Sends action=lock or action=unlock. Validation, status handling and cleanup match
    // recordConference.
    url.append("&action=" + (lockIt ? "lock" : "unlock") );
    // Send POST request to cACS for conference lock
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      // Keeps the Error-carrying exception from being rewrapped by the catch-all.
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      // Runs on success and on failure, so the per-call client is always shut down.
      httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  public void enableDisableTalkerUpdate( String userId, String confId, boolean enable ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, (enable ? "Enabling" : "Disabling") + " talker updates for "
                          + " call '" + confId + "' with userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // Sends action=enable_talker_updates or action=disable_talker_updates on the conference URL.
    url.append("&action=" + (enable ? "enable_talker_updates" : "disable_talker_updates") );
    // Send POST request to cACS for talker updates
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      // 412 is not listed here, so for this call it takes the default branch and throws without
      // parsing a body.
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      // Keeps the Error-carrying exception from being rewrapped by the catch-all.
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      // Runs on success and on failure, so the per-call client is always shut down.
      httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  public void rollCallAllParties( String userId, String confId, boolean toEveryone ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, "Roll calling all parties to " + (toEveryone ? "Everyone" : "Operator") + 
                          " for call '" + confId + "' by userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    // Roll call targets the conference's parties sub-resource, not the conference itself.
    url.append("/parties");
    url.append("?ui=");
    url.append( userId );
    url.append("&action=identify");
    // operator=0 announces to everyone and operator=1 announces only to the operator. This is the
    // inverse of the toEveryone flag.
    url.append("&operator=" + (toEveryone ? "0" : "1") );
    // Send POST request to cACS for party roll call
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      // Keeps the Error-carrying exception from being rewrapped by the catch-all.
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      // Runs on success and on failure, so the per-call client is always shut down.
      httpClient.getConnectionManager().shutdown();
    }
  }

}
