/*
 * Holds string constants naming relative request paths, with no host and no leading slash, so they
 * need a base address before use. Values ending in ".html" point to pages, and values ending in
 * ".do" point to server endpoints. The suffix, not the section heading, tells which kind a
 * constant is, because both sections mix the two. Several values end in "key=" so that a caller
 * appends the value, and several pages are shared by constants that differ only in their query
 * string. The class has no methods or state; every field is a public static final compile-time
 * constant.
 */
package com.brinevik.mbank.app.service;

/**
 * 业务服务码定义
 */

public class ServiceCode {

    /**
     * 页面与 App 打包通信服务码
     */
    public static final String HTML_TEST = "page/index.html";
    /**
     * Like the other page paths here, this is resolved relative to whatever base the caller
     * supplies; changing the folder prefix moves the page for every caller that uses the constant.
     */
    public static final String HTML_DETAIL = "page/account/trans_detail_Q.html";
    public static final String HTML_PRE_LOAD = "page/android.html";
    public static final String WEBSITE_QUERY = "common/branchInfoQuery.do";
    public static final String NETWORK_QUERY = "common/mgjBranchInfoQuery.do";
    public static final String NETWORK_AREA_QUERY = "common/branchAreaQuery.do";
    public static final String START_PAGE_QUERY = "common/queryStartPage.do";
    public static final String VERSION_UPDATE = "common/appVersion.do";
    /**
     * In this numbered page path the file name repeats the directory digits: page/01/02/03/0301
     * holds P01020301.html. Not every numbered constant below follows that pattern, so copy the
     * exact string rather than rebuilding it from the folders.
     */
    public static final String PAGE_BANKCARD = "page/01/02/03/0301/P01020301.html";
    public static final String PAGE_BINDER_DEVICE = "page/01/07/P0107.html";
    public static final String PAGE_NOTICE = "page/04/12/P0412.html";
    public static final String PAGE_BALANCE_DETAIL = "page/01/02/02/P010202.html";
    public static final String REPAYMENT_FLOW_INQUIRY = "page/receivable/receivable.html";
    /**
     * Ends with an empty "log=" parameter, so the caller must append the value. Appending "3"
     * gives "page/backlog/backlog.html?log=3", while using the constant alone sends an empty log
     * value.
     */
    public static final String PAGE_HOME_JOBS = "page/backlog/backlog.html?log=";
    public static final String PAGE_FORGET_PWD = "page/forgetPwd/forgetPwd.html";
    public static final String PAGE_SECRET_GOTOWEB = "page/07/P07.html";
    /**
     * A separate endpoint from MESSAGE_CENTER further down; both live under notice/, but they are
     * different paths and cannot be swapped.
     */
    public static final String MESSAGE_CENTER_NOLOGIN = "notice/messageCenterNoLogin.do";
    public static final String BIND_DEVICE = "page/01/07/P070101.html";
    public static final String PAGE_SCORE = "page/04/14/P0414.html";
    public static final String INTEGRAL_JUMP = "page/15/P15.html";
    public static final String ZHONG_DENG_QUERY = "page/14/P14.html";
    public static final String PAGE_SAFE_CENTER = "page/07/P070101.html";
    /**
     * The bannerAdId value must be appended, for example "...P0109.html?bannerAdId=" plus "12"
     * gives "...P0109.html?bannerAdId=12".
     */
    public static final String PAGE_BANNER_INFO = "page/01/08/P0109.html?bannerAdId=";
    public static final String PAGE_LEVEL = "page/01/03/P010301.html";
    public static final String PAGE_CHANGE_PWD = "page/04/01/04/P040104.html";
    public static final String PAGE_WECHAT_UNBIND = "page/04/01/02/P040102.html";
    public static final String PAGE_ABOUT_US = "page/04/01/03/P040103.html";
    public static final String PAGE_FORCE_CHANGE_PWD = "page/04/01/05/P040105.html";
    public static final String PAGE_PROCESS_QUERY = "page/02/02/P0202.html";

    /**
     * 通信服务码
     */

    public static final String SERVICE_OPEN_GESTURE_LOGIN = "easy/setGestureFingerPwd.do";
    public static final String USER_INFO_QUERY = "user/userInfoQuery.do";
    public static final String USER_EXTRA_INFO = "session/sessionNumber.do";
    public static final String LOGIN_QRCODE_AUTH = "login/authQrcodeLogin.do";
    public static final String AD_QUERY = "common/queryStarNotice.do";
    public static final String HOME_NEWS = "hotNews/queryHotNews.do";
    public static final String SERVICE_HOME_NO_DONE_NUM = "backlog/countBackLog.do";
    public static final String HOME_MORE_MESSAGES = "page/moreNewss/moreNewss.html";
    public static final String HOME_NEWS_MESSAGE = "easy/portalMessage.do";
    /**
     * Holds exactly the same string as NEW_REGISTER further down. The two constants are
     * independent, so editing one leaves the other pointing at the old path.
     */
    public static final String REGISTER = "register/employeeRegister.do";
    public static final String MESSAGE_CENTER = "notice/messageCenter.do";
    public static final String SEND_MESSAGE = "common/smsCodeSend.do";
    public static final String USER_VERIFY = "page/01/04/P010401.html";
    public static final String CONFIG_CHECK = "login/queryCache.do";
    public static final String LOGIN = "login/userLogin.do";
    public static final String NEW_LOGIN = "login/newUserLogin.do";
    public static final String WECHAT_LOGIN = "wechat/queryByUnionID.do";
    public static final String CONTRACT_ACCOUNT = "page/11/P11.html";
    public static final String ALL_MENU = "common/queryMenus.do";
    public static final String QUERY_PAY_BEANS = "ttq/knowMomentDetail.do";
    public static final String LOGOUT = "login/loginOut.do";
    public static final String WECHAT_BINDER = "wechat/bindWechat.do";
    /**
     * These four constants open one page and differ only in the pageFlag value: tPShop, tDShop,
     * COLLENCTION and medal. Those values must stay exactly as written, including case and
     * spelling, to keep matching what the page receives.
     */
    public static final String MY_SHOP = "page/personalCenter/personalCenter.html?pageFlag=tPShop";
    public static final String MY_BEANS = "page/personalCenter/personalCenter.html?pageFlag=tDShop";
    public static final String MY_COLLECTION = "page/personalCenter/personalCenter.html?pageFlag=COLLENCTION";
    public static final String MY_HONOR = "page/personalCenter/personalCenter.html?pageFlag=medal";

    public static final String UPDATE_USER_INFO = "user/updateUserInfo.do";
    public static final String CHECK_CODE = "common/ImageCode.do";
    public static final String CHECK_REGISTER = "register/checkRegisterInfo.do";
    public static final String QUERY_CULTURE = "ttq/queryCultureList.do";
    public static final String RESOURCE_COLLECT = "ttq/resourceCollection.do";
    public static final String RESOURCE_COMMENT = "ttq/resourceComment.do";
    /**
     * The humanityID must be appended after "=", so the constant alone yields an empty id.
     */
    public static final String CULTURE_DETAILS = "page/knowledgeCircle/humanityDtail/humanityDtail.html?humanityID=";
    public static final String QUERY_KNOWLEDGE = "ttq/knowMomentQry.do"; //知识时刻
    public static final String RESOURCE_LIKE = "ttq/resourceAddLike.do";
    public static final String QUERY_ENTERPRISE = "ttq/enterpriseMomentQry.do"; //企业时刻
    public static final String QUERY_ENTERPRISE_DETAIL = "ttq/enterpriseMomentDetail.do"; //企业详情
    public static final String QUERY_DONUT_INFO = "ttq/querySweetInfo.do"; //甜甜圈简介
    public static final String MESSAGE_BOARD = "page/doughnut/doughnut.html";
    /**
     * Same page as MESSAGE_BOARD, plus pageFlag=clientDoughnut and an open msgId for the caller to
     * fill in, for example "...&msgId=" plus "7" ends in "msgId=7".
     */
    public static final String MESSAGE_BOARD_DETAIL = "page/doughnut/doughnut.html?pageFlag=clientDoughnut&msgId=";
    public static final String CREDIT_REPORTING = "page/creditReport/creditReport.html";
    public static final String SCHEDULE_GATHER = "page/schedule/schedule.html";
    public static final String SCHEDULE_PUBLISH = "page/schedule/schedule.html?pageFlag=1";
    public static final String COOPERATION_HISTORY = "page/cooperationHistory/cooperationHistory.html";
    public static final String MORE_NEWS = "page/hotNews/hotNews.html";
    public static final String PECIAL_THANKS = "page/specialThanks/specialThanks.html";
    /**
     * DONUT_NEWS and DONUT_STORIES share one page and differ only in msgType, 16 versus 17.
     */
    public static final String DONUT_NEWS = "page/newsinformation/newsinformation.html?msgType=16";
    public static final String DONUT_STORIES = "page/newsinformation/newsinformation.html?msgType=17";
    public static final String DONUT_IDEAS = "page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html";
    /**
     * The news detail carries no msgType, while the stories detail keeps msgType=17 ahead of
     * msgId. Both end in "msgId=" and need the id appended.
     */
    public static final String DONUT_NEWS_DETAIL = "page/newsinformation/newsinformation.html?pageFlag=clientNews&msgId=";
    public static final String DONUT_STORIES_DETAIL = "page/newsinformation/newsinformation.html?pageFlag=clientNews&msgType=17&msgId=";
    /**
     * The detail and share constants use the same page and differ only in pageFlag, clientPlan
     * versus sharePage; each needs a msgId appended.
     */
    public static final String DONUT_IDEAS_DETAIL = "page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=clientPlan&msgId=";
    public static final String DONUT_IDEAS_SHARE = "page/knowledgeCircle/ingeniousPlan/ingeniousPlan.html?pageFlag=sharePage&msgId=";
    public static final String UNREAD_MSG = "ttq/unreadMsgQry.do";
    public static final String DONUT_PUBLISH = "page/doughnutLaunch/doughnutLaunch.html";
    /**
     * The same page serves both constants, selected by msgType 12 or 13.
     */
    public static final String DONUT_MONTHLY = "page/suzhourentmonthly/suzhourentmonthly.html?msgType=12";
    public static final String DONUT_NEW_PEOPLE = "page/suzhourentmonthly/suzhourentmonthly.html?msgType=13";
    public static final String DONUT_ASK_ANSWER = "page/knowledgeCircle/askAnswer/askAnswer.html";
    /**
     * Same base page as DONUT_ASK_ANSWER, with pageFlag=clientAsk and a trailing msgId to
     * complete.
     */
    public static final String DONUT_ASK_ANSWER_DETAIL = "page/knowledgeCircle/askAnswer/askAnswer.html?pageFlag=clientAsk&msgId=";
    public static final String RECEIVE_JPUSH = "notice/resubmitMessage.do"; //极光推送消息
    public static final String QUERY_ADDRESS_DEPT = "user/userListQueryForDept.do"; //通讯录查询部门
    public static final String QUERY_ADDRESS_NAME = "user/userListQueryForName.do"; //通讯录查询人员
    public static final String NOTIFICATION_REGISTER = "common/notificationRigestr.do"; //adapi 以信登录时调用通知
    public static final String QUERY_MEMBER = "ttq/queryEmployee.do"; //查询圈子成员
    public static final String QUERY_GROUP = "ttq/queryGroup.do"; //查询圈子组
    public static final String QUERY_DEPT = "ttq/queryDept.do"; //查询部门
    public static final String SIGN_UP = "ttq/addApply.do"; //申请加入圈子
    public static final String SERVICE_HOME_BG = "common/queryBackgroundImage.do"; //查询首页背景图片
    public static final String SERVICE_HOME_PROGRESS_SEEK = "easy/queryTransactionProcess.do";
    public static final String INTEGRAL_QUERY = "points/queryUserInfo.do"; //积分成长
    /**
     * The existing comment describes this endpoint; the next line is its companion page, an
     * ".html" path rather than a ".do" call.
     */
    public static final String DATAREPORT_QUERY = "dataReport/queryDataReportApproval.do"; //我的金融

    public static final String DATAREPORT_QUERY_MORE = "page/13/P13.html";
    public static final String MENU_LIST = "common/queryMenuList.do"; //按用户权限获取一级功能菜单列表
    public static final String LOGIN_USER_INFO_QUERY = "user/loginUserInfoQuery.do";
    public static final String QUERY_SCHEDULE = "schedule/querySchedule.do";
    public static final String CREDIT_INQUIRY = "page/creditAuth/creditAuth.html";
    /**
     * These two endpoints form a pair sharing the prevTamperCode prefix, one ending in Get and one
     * in Check. Keep both paths in step if the prefix changes.
     */
    public static final String APP_CONFUSED_RANDOM_CODE = "common/prevTamperCodeGet.do";
    public static final String APP_CONFUSED_CHECK = "common/prevTamperCodeCheck.do";
    /**
     * Same value as REGISTER above, kept as a separate constant.
     */
    public static final String NEW_REGISTER = "register/employeeRegister.do";
    public static final String SERVICE_CHECK_GESTURE_PWD = "easy/checkGesture.do";
    public static final String SERVICE_HEAD_UPLOAD = "common/uploadHeadImg.do";
    public static final String SKIN_ACTIVE_QUERY = "common/skinActiveUpdQuery.do";
    public static final String SKIN_FORCED_QUERY = "common/skinForceUpdQuery.do";
    public static final String SKIN_THUMBNAIL_QUERY = "common/skinQuery.do";

    /**
     * Both detail constants open addressbookdetails.html. pageFlag chooses depart or user, and the
     * caller appends deptNO or userNo, for example "...&userNo=" plus "1001".
     */
    public static final String DEPT_DETAILS = "page/addressbookdetails/addressbookdetails.html?pageFlag=depart&deptNO=";
    public static final String PERSON_DETAILS = "page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo=";

    public static final String SERVICE_TEST = "easy/addUser.do";
    public static final String SEND_CODE = "easy/sendSMSFromOuter.do";
    /**
     * The path held is login/afterWechatLogin.do, so trace requests by this value, not by the
     * constant's name.
     */
    public static final String BEFORE_WECAT_LOGIN = "login/afterWechatLogin.do";

    /**
     * Sits under the notice/ folder with MESSAGE_CENTER and RECEIVE_JPUSH; a server-side rename of
     * that folder affects all three.
     */
    public static final String NOTICE_QUERY = "notice/queryNotice.do";

}
