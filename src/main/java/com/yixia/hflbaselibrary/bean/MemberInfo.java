/*
 * Holds a member's id, nickname, sex code, birthday and avatar string, and makes them Parcelable.
 * `writeToParcel` writes two longs, two strings and an int in a fixed order, and the protected
 * constructor reads them back in that same order through `CREATOR`. `flags` is not used, so a
 * `CommentBean` that embeds this object can pass any flags down safely.
 */
package com.yixia.hflbaselibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberInfo implements Parcelable {

  private long member_id;
  private String nickname;
  private int sex;
  private long birthday;
  private String avatar;

  public MemberInfo() {
  }

  public void setMember_id(long member_id) {
    this.member_id = member_id;
  }

  public long getMember_id() {
    return member_id;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getNickname() {
    return nickname;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public int getSex() {
    return sex;
  }

  public void setBirthday(long birthday) {
    this.birthday = birthday;
  }

  public long getBirthday() {
    return birthday;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getAvatar() {
    return avatar;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The long, string, int, long, string order here is the wire format. Changing it on only one
    // side corrupts every field after the change.
    dest.writeLong(this.member_id);
    dest.writeString(this.nickname);
    dest.writeInt(this.sex);
    dest.writeLong(this.birthday);
    dest.writeString(this.avatar);
  }
  protected MemberInfo(Parcel in) {
    this.member_id = in.readLong();
    this.nickname = in.readString();
    this.sex = in.readInt();
    this.birthday = in.readLong();
    this.avatar = in.readString();
  }
  public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
    @Override
    public MemberInfo createFromParcel(Parcel source) {
      return new MemberInfo(source);
    }

    @Override
    public MemberInfo[] newArray(int size) {
      return new MemberInfo[size];
    }
  };


}
