// Stand-in for MobTech ShareSDK's Platform (not on Maven Central). No sign-in service is rebuilt:
// a platform answers as the account set on it with setClientAccount (the account the platform's
// app on the device is signed in with); without one the app counts as not installed.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;
    private volatile String[] clientAccount;

    public abstract String getName();

    /** Sets the account the platform's app is signed in with (null: app not installed). */
    public void setClientAccount(String userId, String userName, String userIcon, String userGender) {
        clientAccount = userId == null ? null : new String[]{userId, userName, userIcon, userGender};
    }

    public boolean isClientValid() {
        return clientAccount != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** false: authorise through the web page instead of the client (no difference here). */
    public void SSOSetting(boolean enabled) {
        this.sso = enabled;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored; only the stored account is cleared.
        db.clear();
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Authorises if needed, then reports the user (account = null: the signed-in one). */
    public void showUser(String account) {
        // account is ignored: the stub always reports the account set with setClientAccount, read
        // when the call starts.
        final String[] a = clientAccount;
        Thread t = new Thread("platform-" + getName()) {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (a == null) {
                    db.clear();
                    if (l != null) {
                        l.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(getName() + " client not available"));
                    }
                    return;
                }
                db.set(a[0], a[1], a[2], a[3]);
                HashMap<String, Object> res = new HashMap<>();
                res.put("unionid", a[0]);
                res.put("nickname", a[1]);
                res.put("headimgurl", a[2]);
                res.put("sex", a[3]);
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        };
        t.start();
    }

    public void authorize() {
        showUser(null);
    }

    /** What a share sends (set by OnekeyShare and the customize callback). */
    public static class ShareParams {

        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
