/*
 * Recording and playback states as six distinct int codes, 0 through 5, where 0 means stopped.
 */
package com.elvalix.android.contexcacssdk;

public class eRecordState {
   public static final int RecordingStopped = 0;
   public static final int BeingRecorded = 1;
   public static final int RecordingPaused = 2;
   public static final int RecordingTransferred = 3;
   public static final int PlaybackInProgress = 4;
   public static final int PlaybackPaused = 5;

}
