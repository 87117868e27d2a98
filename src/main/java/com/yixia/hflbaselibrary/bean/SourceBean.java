package com.yixia.hflbaselibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media source of a feed item: the original url, its thumbnail, the pixel size and, for
 * videos, audio_count (the video card hides its novice mark only when it is 1).
 */
public class SourceBean implements Parcelable {

  private String url;
  private String thumbnail;
  private int width;
  private int height;
  private int audio_count;

  public SourceBean() {
  }

  public String getUrl() {
    return url;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getAudio_count() {
    return audio_count;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.url);
    dest.writeString(this.thumbnail);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    dest.writeInt(this.audio_count);
  }

  protected SourceBean(Parcel in) {
    this.url = in.readString();
    this.thumbnail = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
    this.audio_count = in.readInt();
  }

  public static final Parcelable.Creator<SourceBean> CREATOR = new Parcelable.Creator<SourceBean>() {
    @Override
    public SourceBean createFromParcel(Parcel source) {
      return new SourceBean(source);
    }

    @Override
    public SourceBean[] newArray(int size) {
      return new SourceBean[size];
    }
  };
}
