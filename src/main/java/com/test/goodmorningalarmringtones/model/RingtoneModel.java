/*
 * Holds one ringtone's name and an int drawable value, set and read through plain setters and
 * getters with no checks.
 */
package com.test.goodmorningalarmringtones.model;

public class RingtoneModel
{
	private String ringtoneName;
	/**
	 * Stays 0 until setRingtoneDrawable is called.
	 */
	private int ringtoneDrawable;
	
	public void setRingtoneName(String ringtoneName)
	{
		this.ringtoneName = ringtoneName;
	}
	
	public String getRingtoneName()
	{
		return ringtoneName;
	}
	
	public void setRingtoneDrawable(int ringtoneDrawable)
	{
		this.ringtoneDrawable = ringtoneDrawable;
	}
	
	public int getRingtoneDrawable()
	{
		return ringtoneDrawable;
	}
}
