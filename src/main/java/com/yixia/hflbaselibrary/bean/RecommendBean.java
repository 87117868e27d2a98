/*
 * One feed item that can travel between components as a Parcelable. writeToParcel writes the
 * fields in a fixed order and the Parcel constructor reads them back in that same order. CREATOR
 * is how the platform rebuilds items. Only the comment and the like, like-count, favourite and
 * comment-count values have setters; the rest are set by parsing or unparcelling.
 */
package com.yixia.hflbaselibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One feed item (also the article reply). type picks how it is drawn; like and favorites are 0 or 1.
 */
public class RecommendBean implements Parcelable {

  private String id;
  private int type;
  private String title;
  private List<SourceBean> source;
  private MemberInfo member_info;
  private GodComment comment;
  private String create_time;
  private String recommend_time;
  private int like;
  private int like_num;
  private int favorites;
  private int comment_num;
  private String content;

  /**
   * Keeps a public no-argument constructor next to the protected Parcel one.
   */
  public RecommendBean() {
  }

  public String getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public List<SourceBean> getSource() {
    return source;
  }

  public MemberInfo getMember_info() {
    return member_info;
  }

  public GodComment getComment() {
    return comment;
  }

  public void setComment(GodComment comment) {
    this.comment = comment;
  }

  public String getCreate_time() {
    return create_time;
  }

  public String getRecommend_time() {
    return recommend_time;
  }

  public int getLike() {
    return like;
  }

  public void setLike(int like) {
    this.like = like;
  }

  public int getLike_num() {
    return like_num;
  }

  public void setLike_num(int like_num) {
    this.like_num = like_num;
  }

  public int getFavorites() {
    return favorites;
  }

  public void setFavorites(int favorites) {
    this.favorites = favorites;
  }

  public int getComment_num() {
    return comment_num;
  }

  public void setComment_num(int comment_num) {
    this.comment_num = comment_num;
  }

  public String getContent() {
    return content;
  }

  /**
   * 0 declares that the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Both sides must use this order and these types. Adding, removing or moving a field here
    // without changing the constructor below in the same way shifts every later read.
    dest.writeString(this.id);
    dest.writeInt(this.type);
    dest.writeString(this.title);
    // writeTypedList records a null list, so a null source comes back as null and not as an empty
    // list.
    dest.writeTypedList(this.source);
    // writeParcelable stores the concrete class name too, which is why reading it back needs a
    // class loader.
    dest.writeParcelable(this.member_info, flags);
    dest.writeParcelable(this.comment, flags);
    dest.writeString(this.create_time);
    dest.writeString(this.recommend_time);
    dest.writeInt(this.like);
    dest.writeInt(this.like_num);
    dest.writeInt(this.favorites);
    dest.writeInt(this.comment_num);
    dest.writeString(this.content);
  }

  protected RecommendBean(Parcel in) {
    this.id = in.readString();
    this.type = in.readInt();
    this.title = in.readString();
    // Reads the list back with SourceBean's CREATOR, matching writeTypedList above.
    this.source = in.createTypedArrayList(SourceBean.CREATOR);
    // The class loader that loaded MemberInfo is passed so the stored class name can be resolved
    // when the item is rebuilt.
    this.member_info = in.readParcelable(MemberInfo.class.getClassLoader());
    this.comment = in.readParcelable(GodComment.class.getClassLoader());
    this.create_time = in.readString();
    this.recommend_time = in.readString();
    this.like = in.readInt();
    this.like_num = in.readInt();
    this.favorites = in.readInt();
    this.comment_num = in.readInt();
    this.content = in.readString();
  }

  /**
   * The platform looks this field up by name to rebuild items, so it must stay public, static and
   * named CREATOR.
   */
  public static final Parcelable.Creator<RecommendBean> CREATOR = new Parcelable.Creator<RecommendBean>() {
    @Override
    public RecommendBean createFromParcel(Parcel source) {
      return new RecommendBean(source);
    }

    @Override
    public RecommendBean[] newArray(int size) {
      return new RecommendBean[size];
    }
  };
}
