package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;

import java.util.List;

/**
 * EventManagementService provides operations with event transactions.
 */
public interface IEventManagementService {

	/**
	 * Retrieves an event transaction with event and conference information by
	 * specified event identifier.
	 * 
	 * @param eventId
	 *            an event identifier.
	 * @return the event transaction.
	 */
	public EventTransaction getEvent(String eventId) throws ApiAccessException;

	/**
	 * Adds a new event transaction with specified properties and reminder
	 * items.
	 * 
	 * @param leaderId
	 *            the leader the event is created for.
	 * @param eventTransaction
	 *            an event transaction to add.
	 * @return an event identifier string.
	 */
	public String addEvent(String leaderId, EventTransaction eventTransaction) throws ApiAccessException;

	/**
	 * Updates an event transaction by all its fields.
	 * 
	 * @param eventTransaction
	 *            an event transaction object.
	 */
	public void updateEvent(EventTransaction eventTransaction) throws ApiAccessException;

	/**
	 * Retrieves an event leader information.
	 * 
	 * @param byWpAppAccountId
	 *            determines whether the leader is looked up by wpAccountId
	 *            or by leaderId.
	 * @param wpAccountId
	 *            the leader's web participant application account identifier.
	 * @param leaderId
	 *            the leader identifier.
	 * @return the EventLeader entity.
	 */
	public EventLeader getEventLeader(boolean byWpAppAccountId, String wpAccountId, String leaderId) throws ApiAccessException;

	/**
	 * Ensures the specified event participant exists.
	 * 
	 * @param eventParticipant
	 *            the participant object.
	 * @return the EventParticipant entity.
	 */
	public EventParticipant ensureEventParticipant(EventParticipant eventParticipant) throws ApiAccessException;

	/**
	 * Retrieves all reminder methods.
	 * 
	 * @return a list of EventReminderMethod objects.
	 */
	public List<EventReminderMethod> getAllEventReminderMethods() throws ApiAccessException;

	/**
	 * Builds an event based on the passed event item.
	 * 
	 * @param eventItem
	 *            event item to be built.
	 * @return the built event transaction.
	 */
	public EventTransaction buildEvent(EventTransItem eventItem) throws ApiAccessException;

	/**
	 * Retrieves event items based on specified login name, start and end
	 * dates.
	 * 
	 * @param loginName
	 *            an account login name.
	 * @param startDateTime
	 *            the start date of the items.
	 * @param endDateTime
	 *            the end date of the items.
	 * @return the list of event items.
	 */
	public List<EventTransItem> getEventItems(String loginName, String startDateTime, String endDateTime)
	throws ApiAccessException;

	/**
	 * Retrieves the call detail record (CDR) data by the specified event
	 * identifier.
	 * 
	 * @param eventId
	 *            the event identifier.
	 * @return the call detail record data.
	 */
	public EventCDR getEventCDR(String eventId) throws ApiAccessException;

	/**
	 * Retrieves all reminders for specified event or participant.  
	 * 
	 * @param eventId
	 *            Identifier of an event to get all reminders for.
	 * @param participantId
	 *            Identifier of a participant to get his reminders.
	 * @return the list of EventReminder objects.
	 */
	public List<EventReminder> getEventReminders(String eventId, String participantId) throws ApiAccessException;
	
	/**
	 * Adds the specified reminders.
	 * 
	 * @param eventReminders
	 *            The list of EventReminder objects.
	 * @return the identifiers of the added reminders.
	 */
	public List<String> addEventReminders(List<EventReminder> eventReminders) throws ApiAccessException;

	/**
	 * Removes all reminders by its identifiers.
	 * 
	 * @param reminderIds
	 *            List of reminder identifiers to remove.
	 */
	public void removeEventReminders(List<String> reminderIds) throws ApiAccessException;

	/**
	 * Updates an event reminder item by all its fields.
	 * 
	 * @param eventReminder
	 *            an event reminder object.
	 */
	public void updateEventReminder(EventReminder eventReminder) throws ApiAccessException;	
}
