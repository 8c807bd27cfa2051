/*
 * Carries a PL2303MultiLib handle in a static transient field, so the handle is shared by every
 * instance and never serialized.
 */
package ssg.dodladairy1.utils;

import java.io.Serializable;

import tw.com.prolific.pl2303multilib.PL2303MultiLib;

/**
 *	<h1>This is Serializable class </h1>
 */
public class ParcelableObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static transient PL2303MultiLib mSerialMulti;
	
	public void setObject(PL2303MultiLib aObject) 
	{
		mSerialMulti = aObject;
	}
	
	public PL2303MultiLib getObject() 
	{
		return mSerialMulti;
	}
}
