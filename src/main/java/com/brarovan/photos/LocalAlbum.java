/*
 * Concrete album type that only forwards its constructors to the album base class.
 */
package com.brarovan.photos;

public class LocalAlbum extends PhoneAlbum
{

	public LocalAlbum()
	{
	}


	public LocalAlbum(String _name, String _uri)
	{
		super(_name, _uri);
	}

	public LocalAlbum(String _name, String _uri, int orient)
	{
		super(_name, _uri,orient);
	}
}
