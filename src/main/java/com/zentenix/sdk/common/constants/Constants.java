/*
 * Groups the SDK's shared integer codes into nested classes by purpose, and adds the Play Store
 * subscription links and the log tag used with the SDK's Log calls. Only the values carry meaning,
 * so changing one changes every comparison that uses it.
 */
package com.zentenix.sdk.common.constants;

public class Constants {
    /**
     * Success is 0 and failure is -1 here, whereas UGErrorCode uses 1 for failure.
     */
    public class StateCode {
        public final static int Success = 0; // 成功
        public final static int Cancel = 1; // 取消
        public final static int Pending = 2; // 挂起
        public final static int Failed = -1; // 失败
    }

    /**
     * The numbers 1, 3, 4 and 6 also appear as strings in GlobalConfig's social login type checks,
     * so both places must change together.
     */
    public class LoginType {
        public final static int Visitor = 1;
        public final static int Email = 2;
        public final static int Google = 3;
        public final static int Facebook = 4;
        public final static int TikTok = 6;
        public final static int VK = 7;
        public final static int Yandex = 8;

    }

    public class ShareMethod {
        public final static int FACEBOOK = 1;
        public final static int VK = 2;
    }

    public class UGErrorCode {
        public final static int FAIL = 1;
        public final static int CANCEL = 2;
    }

    /**
     * Request codes sit in the 8000 range and result codes in the 9000 range, so the two kinds
     * cannot collide; RET_FIRST_LOGIN exists in both classes with different values, 8006 and 9008.
     */
    public class ActivityRequestCode {
        public final static int REQ_LOGIN = 8000; // 登录
        public final static int REQ_REGISTER = 8001; // 注册
        public final static int REQ_RESET_PASSWORD = 8002; // 重置密码
        public final static int REQ_BIND_ACCOUNT = 8003; // 绑定账号
        public final static int REQ_SWITCH_ACCOUNT = 8004; // 切换账号
        public final static int REQ_USER_CENTER = 8005; // 用户中心
        public final static int RET_FIRST_LOGIN = 8006; // UI层第一次调用的数据

    }

    public class ActivityResultCode {
        public final static int RET_LOGIN = 9000; // 登录
        public final static int RET_REGISTER = 9001; // 注册
        public final static int RET_RESET_PASSWORD = 9002; // 重置密码
        public final static int RET_BIND_ACCOUNT = 9003; // 绑定账号
        public final static int RET_SWITCH_ACCOUNT = 9004; // 切换账号
        public final static int RET_USER_CENTER = 9005; // 用户中心

        public final static int RET_NEED_FINISH = 9006; // 全部完成，可以关闭了
        public final static int RET_MORE_LOGIN = 9007; // 更多的选项
        public final static int RET_FIRST_LOGIN = 9008; // 首次登录，引导去绑定
    }

    public class AccountStatus {
        public final static int CANCELED = 0; // 注销中, 或者不能再用
        public final static int NORMAL = 1;
        public final static int LOGOUT = 2;
    }

    public class OrderCheckResult {
        public final static int SUCCESS = 1;
        public final static int FAILED = 2;
        public final static int UNKNOWN = 3; // 未查询到
        public final static int EXISTS = 4; // 订单重复
    }

    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";

    /**
     * Formatted with two %s placeholders, filled in order with the sku and package query values.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";

    /**
     * Tag passed to every Log call in these files.
     */
    public static final String TAG = "UGSDK";
}
