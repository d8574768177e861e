/*
 * Parcelable record of one local notification: a name, a message, a repeat type and a push time.
 * LocalPushService compares the push time with currentTimeMillis()/1000, so it is in seconds since
 * the epoch. The Parcel constructor must read the fields in the same order writeToParcel writes
 * them, or the values are mixed up.
 */
package com.elvivo.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 本地推送数据	
 */

public class LocalPushData implements Parcelable{

	///////////////////////////////////////////////////////////
	// PUBLIC MEMBER
	///////////////////////////////////////////////////////////
	
	public LocalPushData(String name, String msg, int repeatType, double nPushTime)
	{
		mNameString = name;
		mMsgString = msg;
		mRepeatType = repeatType;
		// nPushTime is stored as given; LocalPushService later rolls past times forward or drops
		// them.
		mPushTime = nPushTime;
	}
	
	/**
	 * 构造函数.
	 * 
	 */
	public LocalPushData( Parcel in )
	{ 
		mNameString = in.readString();
		mMsgString = in.readString();
		mRepeatType = in.readInt();
		mPushTime = in.readDouble();
	}

	/**
	 * @see Parcel.Creator
	 * 
	 */
	public static final Parcelable.Creator<LocalPushData> CREATOR =
		new Parcelable.Creator<LocalPushData>()
	{
		public LocalPushData createFromParcel(Parcel in)
		{
			return new LocalPushData (in);
		}

		public LocalPushData [] newArray(int size)
		{
			return new LocalPushData[size];
		}
	};

	/**
	 * No Implmentation.
	 *
	 */
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString( mNameString );
		dest.writeString( mMsgString );
		dest.writeInt( mRepeatType );
		dest.writeDouble( mPushTime );
	}
	
	public String mNameString;
	public String mMsgString;
	/**
	 * LocalPushService treats 1 as daily and 2 as weekly; any other value fires once and is
	 * removed.
	 */
	public int mRepeatType;
	/**
	 * Seconds since the epoch, and may have a fraction.
	 */
	public double mPushTime;
}
