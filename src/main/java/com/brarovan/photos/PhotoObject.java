/*
 * Photo record with a path, orientation, time added, collage position and a URI flag, which can be
 * copied and passed through Android Parcels.
 */
package com.brarovan.photos;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoObject implements Parcelable
{

	public String photo_url;
	public int orientation;
	public Long timeInSeconds;
	public int positionInCollage;
	public boolean isUri;

	public PhotoObject(String _url, int _orient, long _timeInSeconds)
	{
		photo_url = _url;
		orientation = _orient;
		timeInSeconds = _timeInSeconds;
		positionInCollage = -1;
		isUri = false;
	}

	/**
	 * The copy carries over the collage position and URI flag, which the constructor would
	 * otherwise reset.
	 */
	public PhotoObject copy()
	{
		PhotoObject photoObject = new PhotoObject(photo_url, orientation, timeInSeconds);
		photoObject.positionInCollage = this.positionInCollage;
		photoObject.isUri = this.isUri;
		return photoObject;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, with the flag stored as an int
	 * where any nonzero value reads as true. Changing one order without the other corrupts every
	 * later field.
	 */
	protected PhotoObject(Parcel in)
	{
		photo_url = in.readString();
		orientation = in.readInt();
		timeInSeconds = in.readLong();
		positionInCollage = in.readInt();
		isUri = in.readInt() == 0 ? false : true;

	}

	public static final Creator<PhotoObject> CREATOR = new Creator<PhotoObject>()
	{

		@Override
		public PhotoObject createFromParcel(Parcel in)
		{
			return new PhotoObject(in);
		}

		@Override
		public PhotoObject[] newArray(int size)
		{
			return new PhotoObject[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 4;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(photo_url);
		dest.writeInt(orientation);
		dest.writeLong(timeInSeconds);
		dest.writeInt(positionInCollage);
		dest.writeInt(isUri?1:0);
	}
}
