/*
 * Gives request code the current member. Each getter reads MemberManager at call time, so the
 * values follow login and logout, and this class stores no member itself.
 */
package tv.garvoza.base.bean;

import com.valvivio.framework.account.MemberManager;

/**
 * 当前用户，请求层用。The member itself is the one MemberManager keeps in the "member" preference.
 */
public class MemberBean {
    private static final MemberBean instance = new MemberBean();

    public static MemberBean getInstance() {
        return instance;
    }

    /**
     * isLogin and logout are static and act on MemberManager directly; the single instance adds no
     * state.
     */
    public static boolean isLogin() {
        return MemberManager.isLoggedIn();
    }

    public static void logout() {
        MemberManager.clearMember();
    }

    public long getMemberid() {
        return MemberManager.getMember().getId();
    }

    public String getAccesstoken() {
        return MemberManager.getMember().getAccessToken();
    }
}
