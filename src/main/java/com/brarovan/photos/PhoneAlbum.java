/*
 * Holds a named album with a cover image URI and orientation, plus a list of photo records. Photos
 * are appended with addPhoto, sortPhotos orders them newest first and makes the newest one the
 * cover, and trimToCapacity keeps only the leading entries. Calling sort before trim therefore
 * keeps the most recent photos.
 */
package com.brarovan.photos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PhoneAlbum
{

	public int FRAGMENT_INDEX = 0;

	private String name;
	private String album_uri;
	private int album_uri_orientation = 0;
	private int sz = 0;
	private List<PhotoObject> photos;



	public PhoneAlbum()
	{
		photos = new ArrayList<PhotoObject>();
	}

	public PhoneAlbum(String _name, String _uri)
	{
		this();
		name = _name;
		album_uri = _uri;
	}

	public PhoneAlbum(String _name, String _uri,int _orient)
	{
		this();
		name = _name;
		album_uri = _uri;
		album_uri_orientation = _orient;
	}

	public void setName(String _name)
	{
		name = _name;
	}

	public void setUri(String _uri)
	{
		album_uri = _uri;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Null URIs are ignored, so they neither enter the list nor raise the count that getSize
	 * returns.
	 */
	public void addPhoto(String uri, int _orientation, long timeInSeconds)
	{
		if (uri != null)
		{
			if (photos == null) photos = new ArrayList<PhotoObject>();
			photos.add(new PhotoObject(uri, _orientation, timeInSeconds));
			sz++;
		}
	}
	public void trimToCapacity(int capacity)
	{
		if(photos.size()>capacity)
			photos = photos.subList(0, capacity);
	}
	/**
	 * Lists of zero or one photo are left as they are and the cover is not changed. Otherwise,
	 * photos with times 100, 300 and 200 are reordered to 300, 200, 100, and the 300 photo becomes
	 * the cover.
	 */
	public void sortPhotos()
	{
		if (photos != null && photos.size() != 0 && photos.size() != 1)
		{

			Collections.sort(photos, new Comparator<PhotoObject>()
			{

				public int compare(PhotoObject lhs, PhotoObject rhs)
				{
					return rhs.timeInSeconds.compareTo(lhs.timeInSeconds);//descending
				}

			});

			PhotoObject po = photos.get(0);
			album_uri = (po.photo_url);
			album_uri_orientation = po.orientation;
		}
	}

	public String getAlbumUri()
	{
		return album_uri;
	}

	public int getAlbumUriOrientation()
	{
		return album_uri_orientation;
	}

	public List<PhotoObject> getPhotos()
	{
		return photos;
	}

	public int getSize()
	{
		return sz;
	}

	public void setPhotos(List<PhotoObject> _photos)
	{
		photos = _photos;
		sz = photos.size();
	}
}
