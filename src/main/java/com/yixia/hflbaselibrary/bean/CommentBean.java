/*
 * Holds one comment node as parsed fields plus links that make a tree: `parent` points up and
 * `sonList` holds the replies. Every field is written to a Parcel and read back in the same fixed
 * order, so the bean can travel between Android components. When the bean is parcelled, its
 * ancestor chain is copied upward, each ancestor without its sons, and its own replies are copied
 * downward in full. After unparcelling, the tree is made of copies rather than shared objects.
 */
package com.yixia.hflbaselibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentBean implements Parcelable {

  private String id;
  private String post_id;
  private String depth;
  private String fid;
  private String memberid;
  private String content;
  private String ups;
  private String downs;
  private String scores;
  private String status;
  private int is_sup;
  private String createtime;
  private String updatetime;
  private String type;
  private String did;
  private int vote;


  private MemberInfo member_info;
  private boolean is_last_node;
  private CommentBean parent;//父节点

  /**
   * Starts as an empty list, so a newly built bean returns a non-null list. An ancestor copy read
   * back from a Parcel holds null here, because its list was written as null.
   */
  private List<CommentBean> sonList=new ArrayList<>();

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setPost_id(String post_id) {
    this.post_id = post_id;
  }

  public String getPost_id() {
    return post_id;
  }

  public void setDepth(String depth) {
    this.depth = depth;
  }

  public String getDepth() {
    return depth;
  }

  public void setFid(String fid) {
    this.fid = fid;
  }

  public String getFid() {
    return fid;
  }

  public void setMemberid(String memberid) {
    this.memberid = memberid;
  }

  public String getMemberid() {
    return memberid;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public void setUps(String ups) {
    this.ups = ups;
  }

  public String getUps() {
    return ups;
  }

  public void setDowns(String downs) {
    this.downs = downs;
  }

  public String getDowns() {
    return downs;
  }

  public void setScores(String scores) {
    this.scores = scores;
  }

  public String getScores() {
    return scores;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

  public int getIs_sup() {
    return is_sup;
  }

  public void setIs_sup(int is_sup) {
    this.is_sup = is_sup;
  }

  public void setCreatetime(String createtime) {
    this.createtime = createtime;
  }

  public String getCreatetime() {
    return createtime;
  }

  public void setUpdatetime(String updatetime) {
    this.updatetime = updatetime;
  }

  public String getUpdatetime() {
    return updatetime;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setDid(String did) {
    this.did = did;
  }

  public String getDid() {
    return did;
  }

  public void setMember_info(MemberInfo member_info) {
    this.member_info = member_info;
  }

  public MemberInfo getMember_info() {
    return member_info;
  }

  public int getVote() {
    return vote;
  }

  public void setVote(int vote) {
    this.vote = vote;
  }

  public boolean isIs_last_node() {
    return is_last_node;
  }

  public void setIs_last_node(boolean is_last_node) {
    this.is_last_node = is_last_node;
  }

  public CommentBean getParent() {
    return parent;
  }

  /**
   * Only sets the upward link. Adding this node to the parent's `sonList` is a separate step for
   * the caller.
   */
  public void setParent(CommentBean parent) {
    this.parent = parent;
  }

  public CommentBean() {
  }

  public List<CommentBean> getSonList() {
    return sonList;
  }

  public void setSonList(List<CommentBean> sonList) {
    this.sonList = sonList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.post_id);
    dest.writeString(this.depth);
    dest.writeString(this.fid);
    dest.writeString(this.memberid);
    dest.writeString(this.content);
    dest.writeString(this.ups);
    dest.writeString(this.downs);
    dest.writeString(this.scores);
    dest.writeString(this.status);
    dest.writeInt(this.is_sup);
    dest.writeString(this.createtime);
    dest.writeString(this.updatetime);
    dest.writeString(this.type);
    dest.writeString(this.did);
    dest.writeInt(this.vote);
    dest.writeParcelable(this.member_info, flags);
    // Parcel has no boolean write here, so the flag travels as a byte, 1 or 0, and is read back as
    // "not 0".
    dest.writeByte(this.is_last_node ? (byte) 1 : (byte) 0);
    // The parent is written as a nested copy without its sons (they hold this node, which would
    // write the parent again), so after unparceling it is a separate object from the node whose
    // sonList holds this one.
    dest.writeParcelable(this.parent, flags | WRITE_AS_PARENT);
    // For parent P of comment C: C writes its fields, then P with the flag set. P writes its own
    // parent with the flag still set, then writes a null list where its sons would go. C then
    // writes its full son list. A null list reads back as null, not as an empty list.
    dest.writeTypedList((flags & WRITE_AS_PARENT) != 0 ? null : this.sonList);
  }

  /**
   * A private bit ORed into `flags` when the parent is written. Because `flags` is passed on
   * unchanged, the bit reaches every ancestor's write.
   */
  private static final int WRITE_AS_PARENT = 0x100;

  /**
   * Reads back what `writeToParcel` wrote, field for field in the same order. A field added to one
   * method must be added to the other at the same position.
   */
  protected CommentBean(Parcel in) {
    this.id = in.readString();
    this.post_id = in.readString();
    this.depth = in.readString();
    this.fid = in.readString();
    this.memberid = in.readString();
    this.content = in.readString();
    this.ups = in.readString();
    this.downs = in.readString();
    this.scores = in.readString();
    this.status = in.readString();
    this.is_sup = in.readInt();
    this.createtime = in.readString();
    this.updatetime = in.readString();
    this.type = in.readString();
    this.did = in.readString();
    this.vote = in.readInt();
    this.member_info = in.readParcelable(MemberInfo.class.getClassLoader());
    this.is_last_node = in.readByte() != 0;
    // Reads the ancestor chain recursively through `CREATOR`, stopping at the first null parent.
    this.parent = in.readParcelable(CommentBean.class.getClassLoader());
    this.sonList = in.createTypedArrayList(CommentBean.CREATOR);
  }

  public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
    @Override
    public CommentBean createFromParcel(Parcel source) {
      return new CommentBean(source);
    }

    @Override
    public CommentBean[] newArray(int size) {
      return new CommentBean[size];
    }
  };
}
