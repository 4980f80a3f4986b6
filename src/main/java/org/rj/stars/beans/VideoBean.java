/*
 * Carries one video's id, two URL strings, a thumbnail and a title, and can travel in an Android
 * Parcel. writeToParcel and the Parcel constructor move all five strings in one fixed order, so a
 * new field has to be added at the same position in both methods.
 */
package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Parcelable {
	private String video_id;
	private String video_url;
	private String video_play_url;
	private String video_thumb;
	private String video_title;

	public String getVideo_id() {
		return video_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getVideo_play_url() {
		return video_play_url;
	}

	public String getVideo_thumb() {
		return video_thumb;
	}

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setVideo_play_url(String video_play_url) {
		this.video_play_url = video_play_url;
	}

	public void setVideo_thumb(String video_thumb) {
		this.video_thumb = video_thumb;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	@Override
	public int describeContents() {
		// Returning 0 means no file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString hands it back as null, so unset fields survive
		// the round trip unchanged.
		dest.writeString(this.video_id);
		dest.writeString(this.video_url);
		dest.writeString(this.video_play_url);
		dest.writeString(this.video_thumb);
		dest.writeString(this.video_title);
	}

	/**
	 * Lets callers build an empty instance to fill with setters, since declaring the Parcel
	 * constructor removes Java's implicit one.
	 */
	public VideoBean() {
	}

	public VideoBean(Parcel source) {
		this.video_id = source.readString();
		this.video_url = source.readString();
		this.video_play_url = source.readString();
		this.video_thumb = source.readString();
		this.video_title = source.readString();
	}

	/**
	 * Android locates this static field by the name CREATOR to rebuild VideoBean objects and to
	 * size arrays of them.
	 */
	public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
		@Override
		public VideoBean createFromParcel(Parcel source) {
			return new VideoBean(source);
		}

		@Override
		public VideoBean[] newArray(int size) {
			return new VideoBean[size];
		}
	};
}
