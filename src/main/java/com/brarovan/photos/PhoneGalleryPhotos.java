/*
 * Builds the album list for the phone gallery from one query of the external image store, grouping
 * rows into albums by bucket id while also collecting every photo into a Recents album. Camera,
 * Pictures, Bluetooth and Download buckets are held aside and the rest are sorted by name; then
 * those four and Recents are put at the front. Albums that end up with no photos are dropped, and
 * each remaining album is sorted newest first.
 */
package com.brarovan.photos;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brarovan.utilities.AsyncExceptionPasser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneGalleryPhotos
{
	private ContentResolver cr;
	private ArrayList<PhoneAlbum> albums;

	public PhoneGalleryPhotos(ContentResolver _cr)
	{
		cr = _cr;
	}

	public ArrayList<PhoneAlbum> getPhoneAlbum()
	{
		albums = new ArrayList<PhoneAlbum>();

		String[] columns = {
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.DATE_ADDED
		};
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = MediaStore.Images.Media.BUCKET_ID;

		// Rows come back ordered by bucket id, and the grouping loop below relies on this to see
		// each bucket as one contiguous run.
		Cursor cur = cr.query(images, columns, "", null, sortOrder);
		// Any first row whose bucket id differs from this start value opens a new album.
		long cur_bucket_id = -21878;
		PhoneAlbum mCameraAlbum = null;
		PhoneAlbum mPicturesAlbum = null;
		PhoneAlbum mBluetoothAlbum = null;
		PhoneAlbum mDownloadsAlbum = null;
		if (cur.moveToFirst())
		{

			int uriColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int orientationColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			int dateAddedColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

			PhoneAlbum album = new LocalAlbum();
			PhoneAlbum recentAlbum = new LocalAlbum();
			int countOfPhotos = 0;
			do
			{
				String bucket = cur.getString(bucketColumn);
				long bucket_id = cur.getLong(bucketIdColumn);
				String uri = cur.getString(uriColumn);
				int orientation = cur.getInt(orientationColumn);
				long timeInSeconds = cur.getLong(dateAddedColumn);
				try
				{
					String photoUri = Uri.parse(uri).toString();
					if (cur_bucket_id != bucket_id)
					{
						// rows are sorted by bucket, so a new bucket id starts a new album
						cur_bucket_id = bucket_id;
						album = new LocalAlbum(bucket, photoUri);
						try
						{
							// Name matching ignores case. A null bucket name throws here, and the
							// catch then puts the album into the general list.
							String album_name = bucket.toLowerCase();
							if (album_name.contentEquals("camera")) mCameraAlbum = album;
							else if (album_name.contentEquals("pictures")) mPicturesAlbum = album;
							else if (album_name.contentEquals("bluetooth")) mBluetoothAlbum = album;
							else if (album_name.contentEquals("download")) mDownloadsAlbum = album;
							else
								albums.add(album);
						}
						catch (Exception e)
						{
							albums.add(album);
						}
					}
					if (photoUri == null) continue;
					album.addPhoto(photoUri, orientation, timeInSeconds);
					recentAlbum.addPhoto(photoUri, orientation, timeInSeconds);
					countOfPhotos++;
				}
				catch (Exception e)
				{
					AsyncExceptionPasser.addException(e);
				}
			}
			while (cur.moveToNext());
			if (cur != null)
			{
				cur.close();
			}
			// When no photo was added, nothing is reordered, and the filtering below drops every
			// album without photos.
			if(countOfPhotos!=0)
			{
				recentAlbum.sortPhotos();
				recentAlbum.setName("Recents");
				// Recents is sorted before it is trimmed, so it keeps the 60 newest photos.
				recentAlbum.trimToCapacity(60);
				Collections.sort(albums, new Comparator<PhoneAlbum>()
				{
					public int compare(PhoneAlbum lhs, PhoneAlbum rhs)
					{
						String lname = lhs.getName(), rname = rhs.getName();
						// Albums with null names sort after all named albums.
						return (lname == null) ? 1 : ((rname == null) ? -1 : lname.compareTo(rname));
					}
				});
				// Each insert goes to index 0, so the final front order is Recents, Camera,
				// Pictures, Bluetooth, Download, then the name-sorted rest.
				if (mDownloadsAlbum != null) albums.add(0, mDownloadsAlbum);
				
				if (mBluetoothAlbum != null) albums.add(0, mBluetoothAlbum);
				

				if (mPicturesAlbum != null) albums.add(0, mPicturesAlbum);
				

				if (mCameraAlbum != null) albums.add(0, mCameraAlbum);
				
				albums.add(0,recentAlbum);
			}
		}
		else
		{
			cur.close();
		}
		ArrayList<PhoneAlbum> filtered = new ArrayList<PhoneAlbum>();
		for(PhoneAlbum album:albums)
		{
			List<PhotoObject> photos = album.getPhotos();
			if(photos==null||photos.size()==0)
				continue;
			else
			{
				album.sortPhotos();
				filtered.add(album);
			}
		}
		albums = filtered;
		return albums;
	}
}
