/*
 * Acts as the client side of an event service reached over HTTP with JSON. Every public method
 * follows one pattern: it builds a query string from URL-encoded values and hashes that string
 * with RequestUtility.toMD5Hash. It then signs the hash with the access key through
 * RequestUtility.createSignature and sends the request. Reads (GET) put the query, hash and
 * signature in the URL; writes (POST/PUT) carry the hash, signature and typed data in a JSON body.
 * Each reply is read into a response object whose ResultCode must equal eResultCode.Success, or
 * the call throws ApiAccessException with the service's message. No connection is shared: each
 * call opens its own DefaultHttpClient and shuts it down in its finally block.
 */
package com.elvalix.android.apisdk;

import android.net.Uri;

import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/*************************************
 Standard version of EventManagementService
 */
class StdEventManagementService extends ApiServiceBase
		implements IEventManagementService {

	// <editor-fold defaultstate="collapsed" desc="Constructor">
	/// <summary>
	/// Constructs a new StdEventManagementService object.
	/// </summary>
	/// <param name="accessUrl">Api Service URL.</param>
	/// <param name="accessId">Api Service Access Id.</param>
	/// <param name="accessKey">Api Service Access Key.</param>
	StdEventManagementService(
		String accessUrl, String accessId, String accessKey)
	{
		// Passes the URL, id and key to ApiServiceBase unchanged; nothing else is stored here.
		super(accessUrl, accessId, accessKey);
		
	}

	/// <summary>
	/// Constructs a new StdEventManagementService object.
	/// </summary>
	/// <param name="access">Api Access parameters.</param>
	StdEventManagementService(ApiAccess access)
	{
		// Lets the base class take all three access values from a single ApiAccess object.
		super(access);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Public routines">

	/// <summary>
	/// Gets the event leader.
	/// </summary>
	/// <param name="byWpAppAccountId">If set to <c>true</c> query leader by having a UserName for this leader as what it has in a correspondent WeConnect String.</param>  
	/// <param name="wpAccountId">Search value as WeConnect Account String corresponding to a searching EventLeader.</param>
	/// <param name="leaderId">Search value as LeaderId corresponding to a searching EventLeader.</param>
	/// <returns>EventLeader : eventLeader if found, else null</returns>
	@Override
	public EventLeader getEventLeader(boolean byWpAppAccountId, String wpAccountId, String leaderId) throws ApiAccessException 
	{
			// The URL is the service base URL plus "EventLeader/?", followed by the signed query;
			// the base URL is appended as is, so it must already end where a path segment can
			// follow.
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(ApiAccessInfo.AccessUrl);
			sbUrl.append("EventLeader/?");

			// sbQuery holds only the pairs that get hashed. It is kept apart from sbUrl so that
			// QueryHash and Signature are not part of the text they protect.
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("AccessId=");
			sbQuery.append(Uri.encode(
					(ApiAccessInfo.AccessId == null) 
					? "" 
					: ApiAccessInfo.AccessId
					));
			sbQuery.append("&ByWpAppAccountId=");
			sbQuery.append(byWpAppAccountId);
			// Only one of the two ids is sent: true sends WpAccountId and ignores leaderId, false
			// sends LeaderId and ignores wpAccountId. For example, true with "a b" yields
			// "AccessId=...&ByWpAppAccountId=true&WpAccountId=a%20b".
			if (byWpAppAccountId) {
				sbQuery.append("&WpAccountId=");
				sbQuery.append(Uri.encode(
						(wpAccountId == null)
						? ""
						: wpAccountId
						));
			}
			else {
				sbQuery.append("&LeaderId=");
				sbQuery.append(Uri.encode(
						(leaderId == null)
						? ""
						: leaderId
						));
			}
			// The hash covers exactly this encoded text. Changing the order, names or encoding of
			// any pair above changes the hash and therefore the signature.
			sbUrl.append(sbQuery.toString());
			sbUrl.append("&QueryHash=");
			// The signature is computed over the hash rather than the raw query, so both depend on
			// the same encoded text, including the empty strings used in place of nulls.
			String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
			sbUrl.append(queryHash);
			sbUrl.append("&Signature=");
			sbUrl.append(
					RequestUtility.createSignature(
							queryHash, ApiAccessInfo.AccessKey));

			// A fresh client per call means no connection reuse between calls; the finally block
			// below releases it whether the call succeeds or fails.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
			httpGetRequest.addHeader("accept", "application/json");

			try
			{
				// execute sends the GET and waits for the reply; a network failure surfaces here
				// as an IOException or ClientProtocolException and is wrapped by the catches
				// below.
				InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder data = new StringBuilder();
				// readLine strips line endings, so a multi-line JSON reply is joined without
				// newlines; this is harmless for JSON, whose whitespace between tokens is
				// insignificant.
				String bufLine = "";
				while ((bufLine = buffer.readLine()) != null)
				{
					data.append(bufLine);
				}
				String retData = data.toString();
				// The streams are closed only on this success path. If reading fails first, the
				// connection manager shutdown in finally is what releases the connection.
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// Gson returns null for an empty body, and the ResultCode check below then throws
				// a NullPointerException, which the final catch turns into an ApiAccessException.
				Gson gsonResp =  new Gson();
				GetEventLeaderResponse getEventLeaderResp = 
					gsonResp.fromJson(retData, GetEventLeaderResponse.class);
				// ResultCode is a string, so it is compared with the Success code's numeric value
				// converted to text; a code of "1" matches only if get_value() returns 1.
				if (!getEventLeaderResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					// This throw sits inside the try, so the catch clauses below wrap it once
					// more, keeping its text, such as "Not found (3)", as the outer message.
					throw new ApiAccessException(
							getEventLeaderResp.Message 
							+ " ("
							+ getEventLeaderResp.ResultCode
							+ ")");
				}
				// Returns whatever Leader the reply held; when the JSON has no Leader field, Gson
				// leaves it null and null is returned.
				return getEventLeaderResp.Leader;
			}
			catch (ClientProtocolException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (JsonSyntaxException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (Exception e) {
				// Catches everything the narrower clauses miss, including NullPointerException
				// from a missing ResultCode and the ApiAccessException thrown above, so callers
				// see only ApiAccessException from the network section.
				throw new ApiAccessException(e.getMessage(), e);
			}
			finally {
				// Shutting down the connection manager closes any socket this client opened; the
				// client is not reused after this point.
				httpClient.getConnectionManager().shutdown();
			}
		}

	/// <summary>
	/// Registers Users with the Event as (Participant, Staff, Owner)
	/// </summary>
	/// <param name="participant">event participant member data</param>
	/// <returns>EventParticipant returned by the service</returns>
	@Override
	public EventParticipant ensureEventParticipant(EventParticipant participant) throws ApiAccessException 
	{   
		// The null check runs before any request is built, so a null participant fails fast with
		// IllegalArgumentException rather than the wrapped ApiAccessException.
		if (participant == null) {
			throw new IllegalArgumentException("participant");
		}
		
		StringBuilder sbPayload = new StringBuilder();

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		sbQuery.append("&Participants=");
		// The participant goes into the hashed text through its toString form, while the JSON body
		// carries the object itself; the hash therefore depends on how EventParticipant formats
		// itself.
		sbQuery.append(Uri.encode(
				participant.toString()				
				));
		
		sbPayload.append(sbQuery.toString());
		sbPayload.append("&QueryHash=");

		// Here sbQuery exists only to produce the hash: the POST sends the hash and signature
		// inside the JSON body, not the query text.
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);
		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));
		
		// Add member to the payload.
		EnsureEventParticipantRequest request = new EnsureEventParticipantRequest();
		// The body's AccessId is the URL-encoded form, the same text that went into the hashed
		// query, rather than the raw id.
		request.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId);
		request.QueryHash = queryHash;
		// createSignature is called a second time with the same arguments as above; both calls use
		// the same hash and key.
		request.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// The whole participant object is serialized by Gson into the body next to the
		// credentials.
		request.Participant = participant;

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("EventParticipant");

		// Same per-call client lifecycle as the GET methods; the finally block shuts it down.
		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostRequest = new HttpPost(sbUrl.toString());
       try
        {
    	   
		       // Gson serializes the request's fields by name, and the entity is encoded as UTF-8
		       // so non-ASCII names and text survive the trip.
		       StringEntity se =  new StringEntity(new Gson().toJson(request),"UTF-8");
		       
               httpPostRequest.setEntity(se);
               httpPostRequest.setHeader("Content-Type","application/json");
               httpPostRequest.addHeader("Accept", "application/json");

               // The reply is read the same way as in getEventLeader: lines joined without
               // separators, then parsed as one JSON document.
               InputStream is = httpClient.execute(httpPostRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				EnsureEventParticipantResponse getResp = 
					gsonResp.fromJson(retData, EnsureEventParticipantResponse.class);
				// A non-success code becomes an ApiAccessException whose message ends with the
				// code in parentheses.
				if (!getResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							getResp.Message 
							+ " ("
							+ getResp.ResultCode
							+ ")");
				}
                // Returns the participant as the service sent it back, which may differ from the
                // argument; the argument itself is not modified.
                return getResp.Participant;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			// Runs after the return or any throw above, so the client is released on every path
			// through the try.
			httpClient.getConnectionManager().shutdown();
		}
	}   

	/// <summary>
	/// Add Event
	/// </summary>
	/// <param name="leaderId">have a string Id for this leader</param>
	/// <param name="eventTran">event transaction input data</param>
	/// <returns>String in same format as EventTransaction EventId</returns>
	@Override
	public String addEvent(String leaderId, EventTransaction eventTran) throws ApiAccessException 
	{   
		// Unlike the other write methods there is no null check on eventTran, so a null reaches
		// the first field access below and throws NullPointerException outside the try, unwrapped.
		StringBuilder sbPayload = new StringBuilder();
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		sbQuery.append("&LeaderId=");
		// A null leaderId is hashed as an empty value, but the body below carries leaderId as
		// given, so Gson omits the field when it is null.
		sbQuery.append(Uri.encode(
				(leaderId == null)
				? ""
				: leaderId
				));
		sbQuery.append("&ConfDuration=");
		// Numeric and boolean fields are appended with their Java text forms, without encoding,
		// for example "&ConfDuration=60&HasWebEcho=true".
		sbQuery.append(eventTran.ConfDuration);
		sbQuery.append("&ConferenceDate=");
		// The date is appended here through Date.toString, which differs from the formatted text
		// placed in the body; the hash covers this toString form.
		sbQuery.append(eventTran.ConferenceDate);
		sbQuery.append("&ConferenceDetails=");
		sbQuery.append(Uri.encode(
				(eventTran.ConferenceDetails == null)
				? ""
						: eventTran.ConferenceDetails
						));
		sbQuery.append("&ConferenceSubject=");
		sbQuery.append(Uri.encode(
				(eventTran.ConferenceSubject == null)
				? ""
						: eventTran.ConferenceSubject
						));
		sbQuery.append("&ConfType=");
		sbQuery.append(eventTran.ConfType);
		sbQuery.append("&CreateBy=");
		sbQuery.append(Uri.encode(
				(eventTran.CreateBy == null)
				? ""
						: eventTran.CreateBy
						));
		sbQuery.append("&CreateDate=");
		sbQuery.append(eventTran.CreateDate);
		sbQuery.append("&HasWebEcho=");
		sbQuery.append(eventTran.HasWebEcho);
		sbQuery.append("&OwnerEmail=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerEmail == null)
				? ""
						: eventTran.OwnerEmail
						));
		sbQuery.append("&OwnerName=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerName == null)
				? ""
						: eventTran.OwnerName
						));
		sbQuery.append("&OwnerPhone=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerPhone == null)
				? ""
						: eventTran.OwnerPhone
						));
		sbQuery.append("&RegRequired=");
		sbQuery.append(eventTran.RegRequired);
		sbQuery.append("&RequiresPasscode=");
		sbQuery.append(eventTran.RequiresPasscode);
		sbQuery.append("&GuestPasscode=");
		sbQuery.append(Uri.encode(
				(eventTran.GuestPasscode == null)
				? ""
						: eventTran.GuestPasscode
						));
		sbQuery.append("&StatusID=");
		sbQuery.append(eventTran.StatusID);
		sbQuery.append("&TimezoneName=");
		sbQuery.append(Uri.encode(
				(eventTran.TimezoneName == null)
				? ""
						: eventTran.TimezoneName
						));
		sbPayload.append(sbQuery.toString());

		sbPayload.append("&QueryHash=");
		// The hash covers every pair above in this exact order, from AccessId through
		// TimezoneName; the Reminders field is not part of it.
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));

		// Add member to the payload.
		AddEventRequest addEventReq = new AddEventRequest();
		// The three credential fields repeat the same values used in the signed query so the body
		// carries the hash and signature.
		addEventReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId);
		addEventReq.QueryHash = queryHash;
		addEventReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// The body carries leaderId raw, unlike the query text, which carried its encoded form.
		addEventReq.LeaderId = leaderId;
		addEventReq.ConfDuration = eventTran.ConfDuration;
		// This uses a 12-hour clock with an English AM/PM marker, in the device's default time
		// zone; a time of 14:05:09 formats as "02:05:09 PM". ConferenceDate and CreateDate must
		// be non-null. A null throws NullPointerException here, outside the try, so it reaches the
		// caller unwrapped.
		SimpleDateFormat sdf = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT, Locale.US);
		// Only the two dates pass through the formatter; all other fields are copied into the
		// request unchanged.
		addEventReq.ConferenceDate = sdf.format(eventTran.ConferenceDate);
		addEventReq.ConferenceDetails = eventTran.ConferenceDetails;
		addEventReq.ConferenceSubject = eventTran.ConferenceSubject;
		addEventReq.ConfType = eventTran.ConfType;
		addEventReq.CreateBy = eventTran.CreateBy;
		addEventReq.CreateDate = sdf.format(eventTran.CreateDate);
		addEventReq.HasWebEcho = eventTran.HasWebEcho;
		addEventReq.OwnerEmail = eventTran.OwnerEmail;
		addEventReq.OwnerName = eventTran.OwnerName;
		addEventReq.OwnerPhone = eventTran.OwnerPhone;
		addEventReq.RegRequired = eventTran.RegRequired;
		addEventReq.RequiresPasscode = eventTran.RequiresPasscode;
		addEventReq.GuestPasscode = eventTran.GuestPasscode;
		addEventReq.StatusID = eventTran.StatusID;
		addEventReq.TimezoneName = eventTran.TimezoneName;
		// Reminders go into the body as the same objects the caller holds; they are not part of
		// the hash.
		addEventReq.Reminders = eventTran.Reminders;

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		// Creation is a POST to "Event", while updateEvent sends a PUT to the same path.
		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("Event");

		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostRequest = new HttpPost(sbUrl.toString());
        try
        {
		       // Gson writes the two dates as the strings formatted above, because the request's
		       // date fields hold text rather than Date values.
		       StringEntity se =  new StringEntity(new Gson().toJson(addEventReq),"UTF-8");
		       
               httpPostRequest.setEntity(se);
               httpPostRequest.setHeader("Content-Type","application/json");
               httpPostRequest.addHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPostRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				AddEventResponse addEventResp = 
					gsonResp.fromJson(retData, AddEventResponse.class);
				// On failure nothing in eventTran has changed yet, since the fields are written
				// only after this check.
				if (!addEventResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							addEventResp.Message 
							+ " ("
							+ addEventResp.ResultCode
							+ ")");
				}
				// The returned id is also written into eventTran and each of its reminders, so the
				// caller's object is updated in place.
				String ret = addEventResp.EventId;
				eventTran.EventId = ret;
				// UUID.fromString throws if iCalendarId is missing or malformed; EventId has
				// already been set by then, and the error reaches the caller as
				// ApiAccessException.
				eventTran.iCalendarID = UUID.fromString(addEventResp.iCalendarId);
				// Each reminder is stamped with the new event id so the list can later be passed
				// to addEventReminders without further edits.
				if (eventTran.Reminders != null) {
					for (EventReminder r : eventTran.Reminders)
						r.EventId = ret;
				}
                return ret;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}   

	/// <summary>
	/// Get Event Object by using Event Id
	/// </summary>
	/// <param name="eventId">Id assign to first created conf</param>
	/// <returns>EventTransaction</returns>
	@Override
	public EventTransaction getEvent(String eventId) throws ApiAccessException 
	{ 
			// Reads a single event: the signed query holds only the access id and the event id.
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(ApiAccessInfo.AccessUrl);
			sbUrl.append("Event/?");
			
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("AccessId=");
			sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId));
			sbQuery.append("&EventId=");
			// A null eventId is sent as an empty value instead of failing locally, so the service
			// decides how to answer.
			sbQuery.append(Uri.encode(
				(eventId == null)
				? ""
				: eventId));
			
			sbUrl.append(sbQuery.toString());
			
			sbUrl.append("&QueryHash=");
			String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
			sbUrl.append(queryHash);

			sbUrl.append("&Signature=");
			sbUrl.append(
					RequestUtility.createSignature(
							queryHash, ApiAccessInfo.AccessKey));

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
			httpGetRequest.addHeader("accept", "application/json");

			try
			{
				InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				StringBuilder data = new StringBuilder();
				String bufLine = "";
				while ((bufLine = buffer.readLine()) != null)
				{
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// A Gson with GsonDateDeserializer registered is used here because the returned
				// event has Date fields that the default Gson would parse differently.
				Gson gsonResp =  new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateDeserializer()).create();
				GetEventResponse getEventResp = 
					gsonResp.fromJson(retData, GetEventResponse.class);
				if (!getEventResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					// The message and code come from the parsed reply; the same wrapping is
					// repeated in every method.
					throw new ApiAccessException(
							getEventResp.Message 
							+ " ("
							+ getEventResp.ResultCode
							+ ")");
				}
				// The event passes through EventTransaction.fromHtml before it is returned.
				// getEventItems and buildEvent do the same with their results.
				return EventTransaction.fromHtml(getEventResp.Event);
			}
			catch (ClientProtocolException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (JsonSyntaxException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (Exception e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

	/// <summary>
	/// Updates Event Object
	/// </summary>
	/// <param name="eventTran">EventTransaction</param>
	/// <returns>Nothing.</returns>
	@Override
	public void updateEvent(EventTransaction eventTran) throws ApiAccessException 
	{   
		// The signed field list differs from addEvent's: it adds EventId, LastModifiedBy and
		// LastModified, and has no LeaderId, ConfType, CreateBy or CreateDate.
		StringBuilder sbPayload = new StringBuilder();
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		// EventId identifies which event the PUT changes; a null is hashed as empty, while the
		// body below carries it as null.
		sbQuery.append("&EventId=");
		sbQuery.append(Uri.encode(
				(eventTran.EventId == null)
				? ""
				: eventTran.EventId
				));
		sbQuery.append("&ConfDuration=");
		sbQuery.append(eventTran.ConfDuration);
		sbQuery.append("&ConferenceDate=");
		// As in addEvent, the hashed text holds Date.toString output while the body gets the
		// formatted string.
		sbQuery.append(eventTran.ConferenceDate);
		sbQuery.append("&ConferenceDetails=");
		sbQuery.append(Uri.encode(
				(eventTran.ConferenceDetails == null)
				? ""
						: eventTran.ConferenceDetails
						));
		sbQuery.append("&ConferenceSubject=");
		sbQuery.append(Uri.encode(
				(eventTran.ConferenceSubject == null)
				? ""
						: eventTran.ConferenceSubject
						));
		sbQuery.append("&HasWebEcho=");
		sbQuery.append(eventTran.HasWebEcho);
		sbQuery.append("&OwnerEmail=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerEmail == null)
				? ""
						: eventTran.OwnerEmail
						));
		sbQuery.append("&OwnerName=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerName == null)
				? ""
						: eventTran.OwnerName
						));
		sbQuery.append("&OwnerPhone=");
		sbQuery.append(Uri.encode(
				(eventTran.OwnerPhone == null)
				? ""
						: eventTran.OwnerPhone
						));
		sbQuery.append("&RegRequired=");
		sbQuery.append(eventTran.RegRequired);
		sbQuery.append("&RequiresPasscode=");
		sbQuery.append(eventTran.RequiresPasscode);
		sbQuery.append("&GuestPasscode=");
		sbQuery.append(Uri.encode(
				(eventTran.GuestPasscode == null)
				? ""
						: eventTran.GuestPasscode
						));
		sbQuery.append("&StatusID=");
		sbQuery.append(eventTran.StatusID);
		sbQuery.append("&TimezoneName=");
		sbQuery.append(Uri.encode(
				(eventTran.TimezoneName == null)
				? ""
						: eventTran.TimezoneName
						));
		sbQuery.append("&LastModifiedBy=");
		sbQuery.append(Uri.encode(
				(eventTran.LastModifiedBy == null)
				? ""
						: eventTran.LastModifiedBy
						));
		sbQuery.append("&LastModified=");
		// LastModified must be non-null: it is formatted below outside the try, so a null throws
		// NullPointerException directly to the caller.
		sbQuery.append(eventTran.LastModified);
		sbPayload.append(sbQuery.toString());

		sbPayload.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));

		
		// Add member to the payload.
		UpdateEventRequest updEventReq = new UpdateEventRequest();
		// Same credential triple as in the other write methods, derived from the hash computed
		// just above.
		updEventReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId);
		updEventReq.QueryHash = queryHash;
		updEventReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		updEventReq.EventId = eventTran.EventId;
		updEventReq.ConfDuration = eventTran.ConfDuration;
		// The formatter is built with Locale.US, so the formatted text does not depend on the
		// device language.
		SimpleDateFormat sdf = new SimpleDateFormat(EventTransaction.EVENT_DATE_FORMAT, Locale.US);
		updEventReq.ConferenceDate = sdf.format(eventTran.ConferenceDate);
		updEventReq.ConferenceDetails = eventTran.ConferenceDetails;
		updEventReq.ConferenceSubject = eventTran.ConferenceSubject;
		updEventReq.LastModifiedBy = eventTran.LastModifiedBy;
		// LastModified is sent as the caller set it; this method does not stamp the current time
		// itself.
		updEventReq.LastModified = sdf.format(eventTran.LastModified);
		updEventReq.HasWebEcho = eventTran.HasWebEcho;
		updEventReq.OwnerEmail = eventTran.OwnerEmail;
		updEventReq.OwnerName = eventTran.OwnerName;
		updEventReq.OwnerPhone = eventTran.OwnerPhone;
		updEventReq.RegRequired = eventTran.RegRequired;
		updEventReq.RequiresPasscode = eventTran.RequiresPasscode;
		updEventReq.GuestPasscode = eventTran.GuestPasscode;
		updEventReq.StatusID = eventTran.StatusID;
		// Reminders are not copied into the update request; the reminder methods below handle them
		// separately.
		updEventReq.TimezoneName = eventTran.TimezoneName;

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("Event");

		HttpClient httpClient = new DefaultHttpClient();
        // PUT to "Event" updates the event; POST to the same path creates one in addEvent.
        HttpPut httpPutRequest = new HttpPut(sbUrl.toString());
        try
        {
		       // The body is serialized by the default Gson, with dates already turned into
		       // strings.
		       StringEntity se =  new StringEntity(new Gson().toJson(updEventReq),"UTF-8");
		       
		       httpPutRequest.setEntity(se);
		       httpPutRequest.setHeader("Content-Type","application/json");
		       httpPutRequest.addHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPutRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// Only ResultCode and Message matter here; nothing from the reply is returned.
				Gson gsonResp =  new Gson();
				UpdateEventResponse updEventResp = 
					gsonResp.fromJson(retData, UpdateEventResponse.class);
				if (!updEventResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							updEventResp.Message 
							+ " ("
							+ updEventResp.ResultCode
							+ ")");
				}
                // A successful update returns nothing and does not modify eventTran.
                return;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}   

	/// <summary>
	/// Gets list of events for a given leader in a specific date range of conferences created UTC Date Time
	/// </summary>
	/// <param name="loginName">a string (unique id) for the Event Leader</param>
	/// <param name="startDT">Start DateTime of the range, as 'yyyy-MM-dd HH:mm:ss'</param>
	/// <param name="endDT">End DateTime of the range, as 'yyyy-MM-dd HH:mm:ss'</param>
	/// <returns>List of EventTransItem</returns>
	@Override
	public List<EventTransItem> getEventItems(String loginName, String startDT, String endDT) throws ApiAccessException 
	{
		// Only loginName gets a null check; the date strings are validated by parsing below.
		if (loginName == null) {
			throw new IllegalArgumentException("loginName");
		}
		// startDT is checked on its own first so that the error names the bad argument; endDT is
		// then checked the same way.
		try {
	        SimpleDateFormat fmt = new SimpleDateFormat(EventTransItem.SEARCH_DATE_FORMAT);
	        fmt.parse(startDT);
	    } catch (ParseException e) {
	        throw new ApiAccessException("startDT is invalid. Use format of 'yyyy-MM-dd HH:mm:ss'.");
	    }
		try {
	        SimpleDateFormat fmt = new SimpleDateFormat(EventTransItem.SEARCH_DATE_FORMAT);
	        fmt.parse(endDT);
	    } catch (ParseException e) {
	        throw new ApiAccessException("endDT is invalid. Use format of 'yyyy-MM-dd HH:mm:ss'.");
	    }
		// Both strings are parsed again here so that the range can be measured; the ParseException
		// catch below can only be reached if the two earlier checks passed while this parse
		// failed.
		try {	
	        SimpleDateFormat sdf = new SimpleDateFormat(EventTransItem.SEARCH_DATE_FORMAT);
	        Date dtStart = sdf.parse(startDT);
	        Date dtEnd = sdf.parse(endDT);
	        // The span is the end time minus the start time in milliseconds, so an end earlier
	        // than the start gives a negative span.
	        TimeSpan tp = new TimeSpan(dtEnd.getTime() - dtStart.getTime());
	        // This ApiAccessException is not a ParseException, so it leaves the try unchanged and
	        // reaches the caller with this message. An end time 1 ms before the start is rejected
	        // here.
	        if (tp.getMillies() < 0 || tp.getDays() > 90) {
	        	throw new ApiAccessException("Date range between startDT and endDT must be no greater than 90 days");
	        }
		} catch (ParseException e) {
			throw new ApiAccessException("startDT or endDT is invalid. Use format of 'yyyy-MM-dd HH:mm:ss'.");
		}
			
		// The result list is created before any network call, but it is returned only after a
		// successful reply has been copied into it.
		List<EventTransItem> ret = new ArrayList<EventTransItem>();
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("Events/?");

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId));
		sbQuery.append("&LoginName=");
		// The date strings are sent as the caller wrote them, URL-encoded, not reformatted from
		// the parsed Date values.
		sbQuery.append(Uri.encode(loginName == null ? "" : loginName));
		sbQuery.append("&StartDT=");
		sbQuery.append(Uri.encode(
				(startDT == null)
				? ""
				: startDT));
		sbQuery.append("&EndDT=");
		sbQuery.append(Uri.encode(
				(endDT == null)
				? ""
				: endDT));
		sbUrl.append(sbQuery.toString());
		sbUrl.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbUrl.append(queryHash);
		sbUrl.append("&Signature=");
		sbUrl.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
		httpGetRequest.addHeader("accept", "application/json");

		try
		{
			InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder data = new StringBuilder();
			String bufLine = "";
			while ((bufLine = buffer.readLine()) != null)
			{
				data.append(bufLine);
			}
			String retData = data.toString();
			if (buffer != null) {
				buffer.close();
			}
			if (is != null) {
				is.close();
			}

			// This parser reads Date fields with the FULL date and time styles of the default
			// locale, not with GsonDateDeserializer as getEvent does.
			Gson jsonPaser = new GsonBuilder()
			.setDateFormat(DateFormat.FULL, DateFormat.FULL).create();
			GetEventItemsResponse getEventItemsResp = 
					jsonPaser.fromJson(retData, GetEventItemsResponse.class);
			if (!getEventItemsResp.ResultCode.equals(
					Integer.toString(eResultCode.Success.get_value())))
			{
				throw new ApiAccessException(
						getEventItemsResp.Message 
						+ " ("
						+ getEventItemsResp.ResultCode
						+ ")");
			}
			// If EventItems is null, the loop throws and the call fails with ApiAccessException.
			// Each item passes through EventTransItem.fromHtml before it is added.
			for (EventTransItem eventItem : getEventItemsResp.EventItems) {
				ret.add(EventTransItem.fromHtml(eventItem));
			}
			// The list holds one converted item per entry in the reply, in the reply's order; an
			// empty array yields an empty list.
			return ret;
		}
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/// <summary>
	/// Returns a new EventTransaction built by the service from the given EventTransItem
	/// </summary>
	/// <param name="eventItem">EventTransItem containing basic info needed to generate event transaction</param>
	/// <returns>EventTransaction returned by the service</returns>
	@Override
	public EventTransaction buildEvent(EventTransItem eventItem) throws ApiAccessException 
	{   
		// The null check keeps eventItem.toString below from throwing outside the try.
		if (eventItem == null) {
			throw new IllegalArgumentException("eventItem");
		}

		StringBuilder sbPayload = new StringBuilder();

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		sbQuery.append("&EventItem=");
		// The item's toString text is what gets hashed, while the body carries the object
		// serialized by Gson.
		sbQuery.append(Uri.encode(
				eventItem.toString()				
				));
		
		sbPayload.append(sbQuery.toString());
		sbPayload.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));
		
		
		// Add member to the payload.
		BuildEventRequest buildEventReq = new BuildEventRequest();
		buildEventReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId);
		buildEventReq.QueryHash = queryHash;
		buildEventReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// The service builds the full event from this item; the argument itself is not changed.
		buildEventReq.EventItem = eventItem;

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		// POST to "Events" builds an event, while a GET to "Events/?" lists items in
		// getEventItems.
		sbUrl.append("Events");

		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostRequest = new HttpPost(sbUrl.toString());
        try
        {
		       StringEntity se =  new StringEntity(new Gson().toJson(buildEventReq),"UTF-8");
		       
               httpPostRequest.setEntity(se);
               httpPostRequest.addHeader("Content-Type","application/json");
               httpPostRequest.setHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPostRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// Dates in the built event are read with GsonDateDeserializer, the same as in
				// getEvent.
				Gson gsonResp =  new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateDeserializer()).create();
				BuildEventResponse buildEventResp = 
					gsonResp.fromJson(retData, BuildEventResponse.class);
				if (!buildEventResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							buildEventResp.Message 
							+ " ("
							+ buildEventResp.ResultCode
							+ ")");
				}
                // The built event passes through EventTransaction.fromHtml before it is returned,
                // matching getEvent.
                return EventTransaction.fromHtml(buildEventResp.EventTran);
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}   

	/// <summary>
	/// Gets the event reminder methods.
	/// </summary>
	/// <returns>List of EventReminderMethod items returned by the service.</returns>
	@Override
	public List<EventReminderMethod> getAllEventReminderMethods() throws ApiAccessException 
	{ 
			// Takes no arguments beyond the access id, so the hashed query is just "AccessId="
			// plus the encoded id.
			List<EventReminderMethod> ret = new ArrayList<EventReminderMethod>();
			
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(ApiAccessInfo.AccessUrl);
			// With only one query pair, the hash and signature still follow the same scheme as
			// every other call.
			sbUrl.append("EventReminderMethod/?");
			
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("AccessId=");
			sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId));
			
			sbUrl.append(sbQuery.toString());
			
			sbUrl.append("&QueryHash=");
			String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
			sbUrl.append(queryHash);

			sbUrl.append("&Signature=");
			sbUrl.append(
					RequestUtility.createSignature(
							queryHash, ApiAccessInfo.AccessKey));

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
			httpGetRequest.addHeader("accept", "application/json");

			try
			{
				InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				StringBuilder data = new StringBuilder();
				String bufLine = "";
				while ((bufLine = buffer.readLine()) != null)
				{
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				GetEventReminderMethodsResponse getReminderMetResp = 
						gsonResp.fromJson(retData, GetEventReminderMethodsResponse.class);
				if (!getReminderMetResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							getReminderMetResp.Message 
							+ " ("
							+ getReminderMetResp.ResultCode
							+ ")");
				}
				// The reply's Methods array is copied into a new list; a missing array throws
				// NullPointerException, which is wrapped as ApiAccessException.
				for (EventReminderMethod r : getReminderMetResp.Methods)
					ret.add(r);
				return ret;
			}
			catch (ClientProtocolException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (JsonSyntaxException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (Exception e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

	/// <summary>
	/// Adds multiple EventReminders to an existing Event
	/// </summary>
	/// <param name="reminders">List of EventReminder items</param>
	/// <returns>List of the new reminder ids</returns>
	@Override
	public List<String> addEventReminders(List<EventReminder> reminders) throws ApiAccessException 
	{   
		// A null list is rejected, but an empty list is sent: it hashes "Reminders=" with an empty
		// value and posts an empty array.
		if (reminders == null) {
			throw new IllegalArgumentException("reminders");
		}

		List<String> ret = new ArrayList<String>();

		StringBuilder sbPayload = new StringBuilder();

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		
		sbQuery.append("&Reminders=");
		// The reminders' toString texts are joined with no separator, so two reminders R1 and R2
		// hash as the encoding of "R1R2".
		StringBuilder sbb = new StringBuilder();
		// A null element throws NullPointerException here, outside the try, and reaches the caller
		// unwrapped.
		for (EventReminder r : reminders)
			sbb.append(r.toString());
		sbQuery.append(Uri.encode(
				sbb.toString()			
				));
		
		sbPayload.append(sbQuery.toString());
		sbPayload.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));
		
		// Add member to the payload.
		AddEventRemindersRequest addReminderReq = new AddEventRemindersRequest();
		addReminderReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId);
		addReminderReq.QueryHash = queryHash;
		addReminderReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// toArray fills this presized array and returns it, so the second assignment stores the
		// same array, now holding every reminder in list order.
		addReminderReq.Reminders = new EventReminder[reminders.size()];
		addReminderReq.Reminders = reminders.toArray(
				addReminderReq.Reminders);

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("EventReminder");

		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostRequest = new HttpPost(sbUrl.toString());
        try
        {
		       // Each reminder should carry its EventId, as addEvent sets it, since the body holds
		       // only the reminders themselves.
		       StringEntity se =  new StringEntity(new Gson().toJson(addReminderReq),"UTF-8");
		       
               httpPostRequest.setEntity(se);
               httpPostRequest.setHeader("Content-Type","application/json");
               httpPostRequest.addHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPostRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				AddEventRemindersResponse addReminderResp = 
					gsonResp.fromJson(retData, AddEventRemindersResponse.class);
				if (!addReminderResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							addReminderResp.Message 
							+ " ("
							+ addReminderResp.ResultCode
							+ ")");
				}
				// The ids come back in the order the service returns them and are copied into a
				// new list.
				for (String rid : addReminderResp.ReminderIds)
					ret.add(rid);
                return ret;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}   

	/// <summary>
	/// Update an Event Reminder
	/// </summary>
	/// <param name="reminder">EventReminder object to update</param>
	/// <returns>Nothing</returns>
	@Override
	public void updateEventReminder(EventReminder reminder) throws ApiAccessException 
	{
		// Updates one reminder; the null check keeps reminder.toString from throwing before the
		// request is built.
		if (reminder == null) {
			throw new IllegalArgumentException("reminder");
		}
		
		StringBuilder sbPayload = new StringBuilder();

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		// As in the other writes, the hashed text uses the reminder's toString form.
		sbQuery.append("&Reminder=");
		sbQuery.append(Uri.encode(
				reminder.toString()			
				));
		sbPayload.append(sbQuery.toString());
		
		sbPayload.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));

		// Add member to the payload.
		UpdateEventReminderRequest updReminderReq = new UpdateEventReminderRequest();
		updReminderReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				);
		updReminderReq.QueryHash = queryHash;
		updReminderReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// The action constant is sent twice, in the body's Action field and as the last path
		// segment, and both must name the same action.
		updReminderReq.Action = EventReminderHttpPutRequest.k_ActionUpdate;
		updReminderReq.Reminder = reminder;

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		// The URL becomes the base plus "EventReminder/" plus the update action;
		// removeEventReminders uses the same path with the remove action.
		sbUrl.append("EventReminder/");
		sbUrl.append(EventReminderHttpPutRequest.k_ActionUpdate);

		HttpClient httpClient = new DefaultHttpClient();
        // Both updating and removing reminders are PUT requests, told apart only by the action
        // segment and field.
        HttpPut httpPutRequest = new HttpPut(sbUrl.toString());
        try
        {
		       StringEntity se =  new StringEntity(new Gson().toJson(updReminderReq),"UTF-8");
		       
		       httpPutRequest.setEntity(se);
		       httpPutRequest.setHeader("Content-Type","application/json");
		       httpPutRequest.addHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPutRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				UpdateEventReminderResponse updReminderResp = 
					gsonResp.fromJson(retData, UpdateEventReminderResponse.class);
				if (!updReminderResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							updReminderResp.Message 
							+ " ("
							+ updReminderResp.ResultCode
							+ ")");
				}
                return;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/// <summary>
	/// Gets the event reminders.
	/// </summary>
	/// <param name="eventId">Search value as EventId corresponding to a searching EventReminder.</param>
	/// <param name="participantId">Search value as ParticipantId corresponding to a searching EventReminder.</param>
	/// <returns>List of EventReminder items returned by the service.</returns>
	@Override
	public List<EventReminder> getEventReminders(String eventId, String participantId) throws ApiAccessException 
	{
		// eventId is required here, unlike in getEvent and getEventCDR, where a null is sent as an
		// empty value.
		if (eventId == null) {
			throw new IllegalArgumentException("eventId");
		}

			List<EventReminder> ret = new ArrayList<EventReminder>();
			
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(ApiAccessInfo.AccessUrl);
			sbUrl.append("EventReminder/?");

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("AccessId=");
			sbQuery.append(Uri.encode(
					(ApiAccessInfo.AccessId == null) 
					? "" 
					: ApiAccessInfo.AccessId
					));
			sbQuery.append("&EventId=");
			// eventId is appended as given, without Uri.encode, so the hashed text and the URL
			// hold it verbatim.
			sbQuery.append(eventId);
			sbQuery.append("&ParticipantId=");
			// A null participantId sends an empty value, and the service decides how to filter on
			// it.
			sbQuery.append(Uri.encode(
					(participantId == null)
					? ""
					: participantId
					));
			sbUrl.append(sbQuery.toString());

			sbUrl.append("&QueryHash=");
			String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
			sbUrl.append(queryHash);

			sbUrl.append("&Signature=");
			sbUrl.append(
					RequestUtility.createSignature(
							queryHash, ApiAccessInfo.AccessKey));

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
			httpGetRequest.addHeader("accept", "application/json");

			try
			{
				InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				StringBuilder data = new StringBuilder();
				String bufLine = "";
				while ((bufLine = buffer.readLine()) != null)
				{
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// Reminders are parsed with the default Gson, with no Date adapter registered.
				Gson gsonResp =  new Gson();
				GetEventRemindersResponse getReminderResp = 
					gsonResp.fromJson(retData, GetEventRemindersResponse.class);
				if (!getReminderResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							getReminderResp.Message 
							+ " ("
							+ getReminderResp.ResultCode
							+ ")");
				}
				// The reply's Reminders array is copied into the new list; a missing array is
				// wrapped as ApiAccessException through the NullPointerException it causes.
				for (EventReminder r : getReminderResp.Reminders)
					ret.add(r);
				return ret;
			}
			catch (ClientProtocolException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (JsonSyntaxException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (Exception e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
	}

	/// <summary>
	/// Removes EventReminders
	/// </summary>
	/// <param name="reminderIds">List of EventReminder Ids to delete</param>
	/// <returns>Nothing</returns>
	@Override
	public void removeEventReminders(List<String> reminderIds) throws ApiAccessException 
	{   
		// A null list is rejected; an empty list sends an empty ReminderIDs value and an empty
		// array.
		if (reminderIds == null) {
			throw new IllegalArgumentException("reminderIds");
		}
		
		StringBuilder sbPayload = new StringBuilder();

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				));
		sbQuery.append("&ReminderIDs=");
		// Ids are joined with no separator, so "a" and "bc" hash the same as a single id "abc";
		// the body array still keeps them apart.
		StringBuilder sbb = new StringBuilder();
		for (String r : reminderIds)
			sbb.append(r.toString());
		sbQuery.append(Uri.encode(
				sbb.toString()			
				));
		
		sbPayload.append(sbQuery.toString());
		sbPayload.append("&QueryHash=");
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		sbPayload.append(queryHash);

		sbPayload.append("&Signature=");
		sbPayload.append(
				RequestUtility.createSignature(
						queryHash, ApiAccessInfo.AccessKey));

		// Add member to the payload.
		RemoveEventRemindersRequest remReminderReq = new RemoveEventRemindersRequest();
		remReminderReq.AccessId = Uri.encode(
				(ApiAccessInfo.AccessId == null) 
				? "" 
				: ApiAccessInfo.AccessId
				);
		remReminderReq.QueryHash = queryHash;
		remReminderReq.Signature = RequestUtility.createSignature(
				queryHash, ApiAccessInfo.AccessKey);
		// The remove action goes in the body and, below, in the URL path, which is how the service
		// separates this PUT from updateEventReminder.
		remReminderReq.Action = EventReminderHttpPutRequest.k_ActionRemove;
		// As in addEventReminders, toArray fills this presized array in list order and returns
		// that same array.
		remReminderReq.ReminderIds = new String[reminderIds.size()];
		remReminderReq.ReminderIds = reminderIds.toArray(
				remReminderReq.ReminderIds);

		// Create the URL
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(ApiAccessInfo.AccessUrl);
		sbUrl.append("EventReminder/");
		// The path ends with the remove action constant, mirroring the update action used in
		// updateEventReminder.
		sbUrl.append(EventReminderHttpPutRequest.k_ActionRemove);

		HttpClient httpClient = new DefaultHttpClient();
        HttpPut httpPutRequest = new HttpPut(sbUrl.toString());
        try
        {
		       StringEntity se =  new StringEntity(new Gson().toJson(remReminderReq),"UTF-8");
		       
		       httpPutRequest.setEntity(se);
		       httpPutRequest.setHeader("Content-Type","application/json");
		       httpPutRequest.addHeader("Accept", "application/json");

               InputStream is = httpClient.execute(httpPutRequest).getEntity().getContent();
               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
               StringBuilder data = new StringBuilder();
				String bufLine = "";
				while((bufLine = buffer.readLine()) != null) {
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				Gson gsonResp =  new Gson();
				RemoveEventRemindersResponse remReminderResp = 
					gsonResp.fromJson(retData, RemoveEventRemindersResponse.class);
				if (!remReminderResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							remReminderResp.Message 
							+ " ("
							+ remReminderResp.ResultCode
							+ ")");
				}
                return;
        }
		catch (ClientProtocolException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) {
			throw new ApiAccessException(e.getMessage(), e);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/// <summary>
	/// Gets the event CDR.
	/// </summary>
	/// <param name="eventId">Search value as EventId corresponding to a searching EventCDR (Assoc with an event transaction)</param>
	/// <returns>EventCDR object if found, else null.</returns>
	@Override
	public EventCDR getEventCDR(String eventId) throws ApiAccessException 
	{ 
			// Reads the call detail record for one event through the same signed GET pattern as
			// getEvent.
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(ApiAccessInfo.AccessUrl);
			sbUrl.append("EventCDR/?");

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("AccessId=");
			sbQuery.append(Uri.encode(
					(ApiAccessInfo.AccessId == null) 
					? "" 
					: ApiAccessInfo.AccessId
					));
			sbQuery.append("&EventId=");
			// A null eventId is sent as an empty value rather than rejected locally.
			sbQuery.append(Uri.encode(
					(eventId == null)
					? ""
					: eventId
					));
			sbUrl.append(sbQuery.toString());

			sbUrl.append("&QueryHash=");
			String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
			sbUrl.append(queryHash);

			sbUrl.append("&Signature=");
			sbUrl.append(
					RequestUtility.createSignature(
							queryHash, ApiAccessInfo.AccessKey));

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(sbUrl.toString());
			httpGetRequest.addHeader("accept", "application/json");

			try
			{
				InputStream is = httpClient.execute(httpGetRequest).getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				StringBuilder data = new StringBuilder();
				String bufLine = "";
				while ((bufLine = buffer.readLine()) != null)
				{
					data.append(bufLine);
				}
				String retData = data.toString();
				if (buffer != null) {
					buffer.close();
				}
				if (is != null) {
					is.close();
				}

				// The CDR contains Date fields, so the reply is parsed with GsonDateDeserializer
				// registered, as in getEvent and buildEvent.
				Gson gsonResp =  new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateDeserializer()).create();
				GetEventCDRResponse getCDRResp = 
					gsonResp.fromJson(retData, GetEventCDRResponse.class);
				if (!getCDRResp.ResultCode.equals(
						Integer.toString(eResultCode.Success.get_value())))
				{
					throw new ApiAccessException(
							getCDRResp.Message 
							+ " ("
							+ getCDRResp.ResultCode
							+ ")");
				}
                // Returns Details as parsed; when the reply has no Details field, Gson leaves it
                // null and the method returns null.
                return getCDRResp.Details;
			}
			catch (ClientProtocolException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (JsonSyntaxException e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			catch (Exception e) {
				throw new ApiAccessException(e.getMessage(), e);
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
	}

	// </editor-fold>
}
