/*
 * Pairs an int type code with one `CommentBean` and makes the pair Parcelable. The int is written
 * first and the comment second, and the Parcel constructor reads them back in that order. A null
 * `content` is written as a null Parcelable and reads back as null.
 */
package com.yixia.hflbaselibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GodComment  implements Parcelable {

  public static final Creator<GodComment> CREATOR = new Creator<GodComment>() {
    @Override
    public GodComment createFromParcel(Parcel in) {
      return new GodComment(in);
    }

    @Override
    public GodComment[] newArray(int size) {
      return new GodComment[size];
    }
  };

  private int type;
  private CommentBean content;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public CommentBean getContent() {
    return content;
  }

  public void setContent(CommentBean content) {
    this.content = content;
  }

  public GodComment() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    // Writing the comment this way also carries that comment's ancestors and replies, following
    // the rules in `CommentBean.writeToParcel`.
    dest.writeParcelable(this.content, flags);
  }

  protected GodComment(Parcel in) {
    this.type = in.readInt();
    this.content = in.readParcelable(CommentBean.class.getClassLoader());
  }
}
