/*
 * Keeps the signed-in member in memory and in user preferences as JSON under "member". Saving
 * passes the member's id and access token to YiXiaSDK, and clearing blanks them.
 */
package com.valvivio.framework.account;

import com.google.gson.Gson;
import com.yixia.base.YiXiaSDK;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.prefs.UserPrefs;
import com.valvivio.framework.bean.MineBean;

public class MemberManager {
    private static MineBean member;

    public static synchronized MineBean getMember() {
        if (member == null) {
            // The member is loaded lazily on first call. With nothing stored, the "{}" default
            // parses to a MineBean with default fields, and the null check below covers any null
            // result.
            member = GsonFactory.getGson().fromJson(UserPrefs.getInstance().getString("member", "{}"), MineBean.class);
        }
        if (member == null) {
            member = new MineBean();
        }
        return member;
    }

    public static boolean isLoggedIn() {
        // A member counts as logged in only when its id is positive.
        return getMember().getId() > 0L;
    }

    public static void saveMember(MineBean mineBean) {
        member = mineBean;
        YiXiaSDK.setAccount(String.valueOf(mineBean.getId()), mineBean.getAccessToken());
        UserPrefs.getInstance().putString("member", new Gson().toJson(mineBean));
    }

    public static void clearMember() {
        member = new MineBean();
        YiXiaSDK.setAccount("", "");
        UserPrefs.getInstance().remove("member");
    }
}
