/*
 * Public contact and address fields for one participant, plus a helper that joins the last and
 * first names for display.
 */
package com.elvalix.android.clientappsdk.models;

public class EventParticipant
{
   public String ParticipantId;
   public String FirstName;
   public String LastName;
   public String Organization;
   public String Address1;
   public String Address2;
   public String Address3;
   public String City;
   public String State;
   public String Zip;
   public String Country;
   public String Phone1;
   public String Phone2;
   public String Fax;
   public String Email;
   public String PIN;
   public String ContactPerson;


   /**
    * Concatenation turns a null name into the text "null", so LastName "Lee" with FirstName null
    * gives "Lee, null".
    */
   public String FullName()
   {
      return LastName + ", " + FirstName;
   }
}
