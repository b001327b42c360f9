/*
 * Carries the event id to look up; only positive ids are acted on.
 */
package com.elvalix.android.mobile.tasks;

public class JoinAndroidEventTaskParam {
   public long EventId;
}
