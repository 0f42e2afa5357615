/*
 * Holds an account's username, user ID and access token pair, and moves them between
 * SharedPreferences and Parcels. storeInEditor and deleteFromEditor only stage changes, so the
 * caller must commit or apply the editor.
 */
package com.brarovan.objects;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class ICTwitter implements Parcelable {
	public String username;
	public long userId;
	public String accessToken;
	public String accessTokenSecret;

	public ICTwitter() {}

	public ICTwitter(SharedPreferences sp) {
		username = sp.getString("ictwitter_username", null);
		// userId reads as 0 when absent, and the string fields read as null.
		userId = sp.getLong("ictwitter_userid", 0);
		accessToken = sp.getString("ictwitter_accessToken", null);
		accessTokenSecret = sp.getString("ictwitter_accessSecret", null);
	}

	public void storeInEditor(SharedPreferences.Editor editor) {
		editor.putString("ictwitter_username", username);
		editor.putLong("ictwitter_userid", userId);
		editor.putString("ictwitter_accessToken", accessToken);
		editor.putString("ictwitter_accessSecret", accessTokenSecret);
	}

	public static void deleteFromEditor(SharedPreferences.Editor editor) {
		try {
			editor.remove("ictwitter_username");
			editor.remove("ictwitter_userid");
			editor.remove("ictwitter_accessToken");
			editor.remove("ictwitter_accessSecret");
		} catch (Exception e) {}
	}

	/**
	 * Tests only the username key, and the other three are not checked.
	 */
	public static boolean hasTwitterCredentials(SharedPreferences sp) {
		return sp.contains("ictwitter_username");
	}

	@Override
	public int describeContents() {
		return 4;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeLong(userId);
		dest.writeString(accessToken);
		dest.writeString(accessTokenSecret);
	}

	public static final Parcelable.Creator<ICTwitter> CREATOR = new Parcelable.Creator<ICTwitter>() {
		@Override
		public ICTwitter createFromParcel(Parcel in) {
			return new ICTwitter(in);
		}
		@Override
		public ICTwitter[] newArray(int size) {
			return new ICTwitter[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them, so the two must change together.
	 */
	protected ICTwitter(Parcel in) {
		username = in.readString();
		userId = in.readLong();
		accessToken = in.readString();
		accessTokenSecret = in.readString();
	}
}
