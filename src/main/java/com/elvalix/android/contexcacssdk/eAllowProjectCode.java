package com.elvalix.android.contexcacssdk;

/**
 * Int codes 0 to 2, the same type as CASConference.allowProjectCode.
 */
public class eAllowProjectCode {
   /** Party not allowed to use a project code. */
   public static final int Disabled = 0;
   /** Party may use a Project Code upon conference entry. */
   public static final int UponEntry = 1;
   /** Party may use a Project Code while in the conference menu. */
   public static final int MenuOnly = 2;
}
