/*
 * Registers an audio file with the media store and makes it the device default for each of
 * ringtone, notification and alarm whose flag is true. setRingtone fills the row's columns,
 * deletes any row with the same path, inserts the new row, then hands the returned content URI to
 * RingtoneManager once per true flag. The failure and each success are reported through
 * Utility.showDialog.
 */
package com.test.goodmorningalarmringtones.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class RingtoneUtility
{
	private static final String TAG = "RingtoneUtility";
	
	public static void setRingtone(Context context, String _path, String _title, int _size, boolean ringtone, boolean alarm, boolean notification) 
	{
		ContentValues values = new ContentValues();
		
		values.put(MediaStore.MediaColumns.DATA, _path);
		values.put(MediaStore.MediaColumns.TITLE, _title);
		values.put(MediaStore.MediaColumns.SIZE, _size);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		
		Utility.showLog(TAG, _path);
		// The content URI, internal or external volume, is picked from the path, and this one URI
		// serves both the delete and the insert.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(_path);
		// Remove any existing media entry for this file before inserting the new one
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA+"=?", new String[]{_path});
		// newUri is null if the insert fails; the defaults are then left as they are.
		Uri newUri = context.getContentResolver().insert(uri, values);
		if(newUri == null)
		{
			Utility.showDialog(context, "Failed to set ringtone");
			return;
		}
		// The flags are checked separately, so one call can set several defaults and show one
		// dialog per default; with all three false the row is still inserted but no default
		// changes.
		if(ringtone)
		{
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
			Utility.showDialog(context, "Ringtone set successfully");
		}
		if(notification)
		{
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
			Utility.showDialog(context, "Notification ringtone set successfully");
		}
		if(alarm)
		{
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
			Utility.showDialog(context, "Alarm ringtone set successfully");
		}
	}
}
