/*
 * Shows a calendar with a paged list of schedule entries for the selected day. The list can be
 * filtered by a department, group and member chosen from dropdowns in the list header. Picking a
 * day, changing a filter, unhiding the fragment or receiving the refresh broadcast each start a
 * fresh load of page one, and scrolling to the bottom appends the next page. Every load shares the
 * loadPage, loadGeneration and isLoading fields, so appends do not overlap and late append
 * responses from an older load are dropped. Filter lists are fetched in a cascade: a department
 * choice refetches groups and members, and a group choice refetches members.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.donut.OnRcvScrollListener;
import com.brinevik.mbank.app.android.adapter.ScheduleListAdapter;
import com.brinevik.mbank.app.android.entity.schedule.DeptQueryList;
import com.brinevik.mbank.app.android.entity.schedule.GroupQueryList;
import com.brinevik.mbank.app.android.entity.schedule.MemberQueryList;
import com.brinevik.mbank.app.android.entity.schedule.ScheduleList;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.popupwindow.DropDownSelectPopup;
import com.brinevik.mbank.app.calendarview.CalendarView;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.timecalendar.TimePickerDialog;
import com.brinevik.mbank.app.utils.timecalendar.data.Type;
import com.brinevik.mbank.app.utils.timecalendar.listener.OnDateSetListener;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日程
 */
public class ScheduleFragment extends YTBaseFragment implements View.OnClickListener {
    /**
     * Placeholder whose height is set to the status bar height in initView.
     */
    private FrameLayout fl_zhan_wei;
    private ImageView iv_publish;
    private ImageView iv_fold;
    private TextView tv_gather;
    private TextView tv_last;
    private TextView tv_next;
    private CalendarView calendarView;
    private TextView tv_year_month;
    private LinearLayout ll_year_month;
    /**
     * Year-month picker, built anew each time the header date label is tapped.
     */
    private TimePickerDialog monthPickerDialog;
    private RecyclerView rv_schedule;
    private ViewGroup headerView;
    private TextView tv_header_dept;
    private TextView tv_header_group;
    private TextView tv_header_member;
    private ImageView iv_schedule_empty;
    private TextView tv_schedule_empty;
    private ScheduleListAdapter scheduleAdapter;
    /**
     * Backing list for the schedule adapter; a fresh load replaces the reference and an append
     * adds to it, and either way it is handed back to the adapter with setData.
     */
    private ArrayList<ScheduleList.ItemList> scheduleList;
    /**
     * Filter choices shown in the header dropdowns; each is replaced by the server's list on a
     * successful query and set to null when a higher-level choice changes, so the click handlers
     * check for both null and empty.
     */
    private ArrayList<DeptQueryList.DeptMessage> deptList;
    private ArrayList<GroupQueryList.GroupMessage> groupList;
    private ArrayList<MemberQueryList.MemberMessage> memberList;
    private DropDownSelectPopup dropDownSelectPopup;
    private Date date;
    /**
     * Current filter choices; null means that level adds no filter to the request. Picking a
     * department clears the group and member choices, and picking a group clears the member
     * choice.
     */
    private DeptQueryList.DeptMessage selectDept;
    private GroupQueryList.GroupMessage selectGroup;
    private MemberQueryList.MemberMessage selectMember;
    /**
     * Today's date with a one-based month, refreshed on resume and unhide; onCalendarSelect
     * compares against all three to show the publish button, and the picker compares year and
     * month.
     */
    private int thisYear;
    private int thisMonth;
    private int thisDay;
    /**
     * Page number sent as NEXT_KEY on the next request; reset to 1 by each fresh load and
     * incremented only after a response that returned at least one entry.
     */
    private int loadPage = 1;
    /**
     * Bumped by each fresh load; each request captures it, and a response whose captured value no
     * longer matches belongs to a superseded load.
     */
    private int loadGeneration = 0;
    /**
     * True while a request is in flight; appends are refused while it is set, but fresh loads
     * always go out.
     */
    private boolean isLoading = false;
    /**
     * Selected day as yyyy-MM-dd, sent as SCHEDULE_DATE by every load, including appends and
     * broadcast-triggered reloads.
     */
    private String selectDate;
    /**
     * Keeps a second tap on the year-month label from opening another picker until the picker's
     * dismiss listener clears it.
     */
    private boolean isDialogShown = false;


    /**
     * Starts the three filter lists empty so the header click checks work before any query
     * returns.
     */
    public ScheduleFragment() {
        deptList = new ArrayList<>();
        groupList = new ArrayList<>();
        memberList = new ArrayList<>();
    }


    @Override
    protected int getContentLayout() {
        return R.layout.fragment_schedule;
    }


    @Override
    protected void initView() {
        super.initView();
        fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
        // The placeholder sits in a LinearLayout, so its params are cast to that type before its
        // height is set to the status bar height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
        layoutParams.height = AndroidUtil.getStatusBarHeight(activity);
        fl_zhan_wei.setLayoutParams(layoutParams);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        iv_fold = (ImageView) findViewById(R.id.iv_fold);
        tv_gather = (TextView) findViewById(R.id.tv_gather);
        tv_last = (TextView) findViewById(R.id.tv_last);
        tv_next = (TextView) findViewById(R.id.tv_next);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
        rv_schedule = (RecyclerView) findViewById(R.id.rv_schedule);
        ll_year_month = (LinearLayout) findViewById(R.id.ll_year_month);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        rv_schedule.setLayoutManager(manager);
        // Reaching the list bottom requests the next page for the same day; the isLoading guard in
        // loadScheduleDatas drops repeats while one is pending.
        rv_schedule.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                loadScheduleDatas(true, selectDate);
            }
        });
        scheduleList = new ArrayList<>();
        scheduleAdapter = new ScheduleListAdapter(activity, scheduleList);
        // The header must be inflated before setHeaderView, and it also assigns the empty-state
        // views and filter labels that load callbacks touch later.
        initHeader();
        scheduleAdapter.setHeaderView(headerView);
        rv_schedule.setAdapter(scheduleAdapter);

        // initCalendar ends with a first load for today, so the adapter and header must already be
        // in place.
        initCalendar();

        // The receiver is registered on the application context, and onDestroy unregisters it from
        // that same context.
        IntentFilter filter = new IntentFilter("com.brinevik.ydyx.jrzl.action_refresh_schedule");
        getActivity().getApplicationContext().registerReceiver(receiver, filter);
    }


    @Override
    protected void initAction() {
        super.initAction();
        tv_gather.setOnClickListener(this);
        tv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
        ll_year_month.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Only departments are fetched up front; groups and members are fetched after a department
        // is picked.
        queryDept();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh; onHiddenChanged refreshes today's date when the
        // fragment is shown again.
        if (!isHidden()) {
            refreshNewDate();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible refreshes today's date and reloads page one for the day already
            // selected, so the selection survives hide and show.
            refreshNewDate();
            loadScheduleDatas(false, selectDate);
        }
    }

    private void refreshNewDate() {
        Calendar instance = Calendar.getInstance();
        thisYear = instance.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the one-based month the calendar
        // items report.
        thisMonth = instance.get(Calendar.MONTH) + 1;
        thisDay = instance.get(Calendar.DATE);
    }


    private void initCalendar() {
        date = new Date();
        // Scrolls to today before the label is set, so getCurYear and getCurMonth describe the
        // visible month.
        calendarView.scrollToCurrent();
        tv_year_month.setText(calendarView.getCurYear() + "年 " + calendarView.getCurMonth() + "月");
        // The labels start with week wording; the view-change listener switches them to month
        // wording when month mode is shown and back again.
        tv_last.setText("上一周");
        tv_next.setText("下一周");
        calendarView.setOnViewChangeListener(new CalendarView.OnViewChangeListener() {
            @Override
            public void onViewChange(boolean isMonthMode) {
                tv_last.setText(isMonthMode ? "上一月" : "上一周");
                tv_next.setText(isMonthMode ? "下一月" : "下一周");
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.brinevik.mbank.app.calendarview.Calendar calendar, boolean isClick) {
                tv_year_month.setText(calendar.getYear() + "年 " + calendar.getMonth() + "月");
                rv_schedule.setAdapter(scheduleAdapter);
                // Months and days below 10 get a leading zero, so month 3 and day 7 become "03"
                // and "07" and the string matches the yyyy-MM-dd form used in initCalendar.
                selectDate = calendar.getYear() + "-" +
                        (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" +
                        (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
                // Publish is offered only when the picked day equals the stored values for today.
                if (thisYear == calendar.getYear() && thisMonth == calendar.getMonth() && thisDay == calendar.getDay()) {
                    iv_publish.setVisibility(View.VISIBLE);
                } else {
                    iv_publish.setVisibility(View.GONE);
                }
                // Every selection starts a fresh page-one load for the new day.
                loadScheduleDatas(false, selectDate);
            }

            @Override
            public void onCalendarOutOfRange(com.brinevik.mbank.app.calendarview.Calendar calendar) {

            }
        });
        calendarView.setOnWeekChangeListener(new CalendarView.OnWeekChangeListener() {
            @Override
            public void onWeekChange(List<com.brinevik.mbank.app.calendarview.Calendar> weekCalendars) {
                // On a week change, the header label takes its year and month from the eleventh
                // entry of the current month page's calendar list rather than from the week list.
                List currentMonthCalendars = calendarView.getMonthViewPager().getCurrentMonthCalendars();
                tv_year_month.setText(((com.brinevik.mbank.app.calendarview.Calendar) currentMonthCalendars.get(10)).getYear() + "年 "
                        + ((com.brinevik.mbank.app.calendarview.Calendar) currentMonthCalendars.get(10)).getMonth() + "月");

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                tv_year_month.setText(year + "年 " + month + "月");
            }
        });
        calendarView.setAllMode();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Seeds selectDate with today in the same yyyy-MM-dd form the select listener builds, then
        // loads page one.
        selectDate = formatter.format(date);
        loadScheduleDatas(false, selectDate);
    }


    /**
     * 加载日程列表，isLoadMore 为 true 时加载下一页
     */
    private void loadScheduleDatas(final boolean isLoadMore, String scheduleDate) {
        // A fresh load resets the page to 1 and bumps the generation, which marks any response
        // still in flight as stale. An append returns early when a request is pending, so repeated
        // bottom events cannot send the same page twice.
        if (!isLoadMore) {
            loadPage = 1;
            loadGeneration++;
        } else if (isLoading) {
            return;
        }
        isLoading = true;
        // Captured so the callbacks can tell whether a newer fresh load has started since this
        // request was sent.
        final int generation = loadGeneration;

        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PAGE_SIZE", "10");
        // Paging trace: a fresh load sends NEXT_KEY 1, and if entries come back loadPage becomes
        // 2. The next bottom scroll sends 2, and a non-empty reply makes it 3. If page 3 then
        // comes back empty, loadPage stays 3 and the next scroll asks for page 3 again.
        params.put("NEXT_KEY", String.valueOf(loadPage));
        // The user's department, number and role come from the logged-in user and go on every
        // request; the filters below are optional.
        params.put("USER_DEPT", UserManager.getInstance().getUserInfo().getUSER_DEPT());
        params.put("USER_NO", UserManager.getInstance().getUserInfo().getUSER_NO());
        params.put("ROLE_ID", UserManager.getInstance().getUserInfo().getROLE_ID());
        // A department with an empty number or the number "00" adds no DEPT_NO, so the query is
        // not filtered by department.
        if (selectDept != null && StringUtil.isNotEmpty(selectDept.getDEPT_NO()) &&
                !selectDept.getDEPT_NO().equals("00")) {
            params.put("DEPT_NO", selectDept.getDEPT_NO());
        }
        if (selectGroup != null && StringUtil.isNotEmpty(selectGroup.getGROUP_NO())) {
            params.put("SEL_GROUP", selectGroup.getGROUP_NO());
        }
        if (selectMember != null && StringUtil.isNotEmpty(selectMember.getEMPLOYEE_NO())) {
            params.put("MANANGER_NO", selectMember.getEMPLOYEE_NO());
        }
        params.put("SCHEDULE_DATE", scheduleDate);

        // A new random key per request is passed both to the response handler and to post.
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(
                ServiceUrlManager.getServiceAbsUrl("schedule/querySchedule.do"),
                params, new APPResponseHandler<ScheduleList>(ScheduleList.class, random) {
                    @Override
                    public void onSuccess(ScheduleList result) {
                        // Only the current generation clears isLoading; an append response from a
                        // superseded load is then discarded so it cannot add rows to a newer
                        // load's list.
                        if (generation == loadGeneration) {
                            isLoading = false;
                        } else if (isLoadMore) {
                            return;
                        }
                        if (isLoadMore) {
                            // A null or empty page on an append changes nothing: the list, the
                            // page number and the adapter are left as they were.
                            if (result.getSCHEDULE_LIST() != null && result.getSCHEDULE_LIST().size() > 0) {
                                scheduleList.addAll(result.getSCHEDULE_LIST());
                                loadPage++;
                            } else {
                                return;
                            }
                        } else {
                            // A fresh load replaces the list reference; a null or empty result
                            // becomes a new empty list and shows the empty-state image and text in
                            // the header. Otherwise the empty state is hidden and the page
                            // advances to 2.
                            scheduleList = result.getSCHEDULE_LIST();
                            if (scheduleList == null || scheduleList.size() <= 0) {
                                scheduleList = new ArrayList<>();
                                iv_schedule_empty.setVisibility(View.VISIBLE);
                                tv_schedule_empty.setVisibility(View.VISIBLE);
                            } else {
                                loadPage++;
                                iv_schedule_empty.setVisibility(View.GONE);
                                tv_schedule_empty.setVisibility(View.GONE);
                            }
                        }
                        // setData hands the adapter the current reference because a fresh load may
                        // have replaced the list object.
                        scheduleAdapter.setData(scheduleList);
                        scheduleAdapter.notifyDataSetChanged();
                        if (!isLoadMore) {
                            // Only fresh loads jump back to the top; appends keep the scroll
                            // position.
                            rv_schedule.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        // Same generation rule as onSuccess: a failure from a superseded load
                        // leaves isLoading to the newer request.
                        if (generation == loadGeneration) {
                            isLoading = false;
                        }
                        if (StringUtil.isNotEmpty(error)) {
                            // Codes 005 and 006 while logged in start a fast login with the stored
                            // user id and return without showing msg; only a failed fast login
                            // shows its own message.
                            if ((error.equals("005") || error.equals("006"))
                                    && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(),
                                        new UserManager.OnFastLoginListener() {
                                            @Override
                                            public void onFailure(String error, String msg) {
                                                ToastTools.showShort(activity, msg);
                                            }

                                            @Override
                                            public void onSuccess(UserInfoVo userInfo) {
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                return;
                            } else if (error.equals("009") || error.equals("101") || error.equals("102") || error.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                                return;
                            }
                        }
                        // Any other code, an empty code, or 005 or 006 while logged out falls
                        // through to a short toast of msg.
                        ToastTools.showShort(activity, msg);
                    }

                }, random);
    }


    /**
     * 查询部门
     */

    private void queryDept() {
        // Departments are queried with no extra parameters.
        YTBaseRequestParams params = new YTBaseRequestParams(0);
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(
                ServiceUrlManager.getServiceAbsUrl("ttq/queryDept.do"),
                params, new APPResponseHandler<DeptQueryList>(DeptQueryList.class, random) {
                    @Override
                    public void onSuccess(DeptQueryList result) {
                        // The result replaces deptList, which the department dropdown reads on
                        // each tap.
                        deptList = result.getDEPT_LIST();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        // Same error handling as the schedule load: fast login for 005 or 006 when
                        // logged in, the timeout dialog for 009 and 101 to 103, and a toast
                        // otherwise.
                        if (StringUtil.isNotEmpty(error)) {
                            if ((error.equals("005") || error.equals("006"))
                                    && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(),
                                        new UserManager.OnFastLoginListener() {
                                            @Override
                                            public void onFailure(String error, String msg) {
                                                ToastTools.showShort(activity, msg);
                                            }

                                            @Override
                                            public void onSuccess(UserInfoVo userInfo) {
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                return;
                            } else if (error.equals("009") || error.equals("101") || error.equals("102") || error.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, msg);
                    }
                }, random);
    }

    /**
     * 查询组
     */

    private void queryGroup() {
        YTRequestParams params = new YTBaseRequestParams(0);
        // As in the schedule load, the "00" department sends no DEPT_NO, and with no department
        // chosen the request carries no filter.
        if (selectDept != null && !selectDept.getDEPT_NO().equals("00")) {
            params.put("DEPT_NO", selectDept.getDEPT_NO());
        }
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(
                ServiceUrlManager.getServiceAbsUrl("ttq/queryGroup.do"),
                params, new APPResponseHandler<GroupQueryList>(GroupQueryList.class, random) {
                    @Override
                    public void onSuccess(GroupQueryList result) {
                        // Replaces the null that a department change set, so the group dropdown
                        // shows its "no group data" toast until this reply arrives.
                        groupList = result.getGROUP_LIST();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        // Same error-code branches as queryDept and the schedule load.
                        if (StringUtil.isNotEmpty(error)) {
                            if ((error.equals("005") || error.equals("006"))
                                    && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(),
                                        new UserManager.OnFastLoginListener() {
                                            @Override
                                            public void onFailure(String error, String msg) {
                                                ToastTools.showShort(activity, msg);
                                            }

                                            @Override
                                            public void onSuccess(UserInfoVo userInfo) {

                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                return;
                            } else if (error.equals("009") || error.equals("101") || error.equals("102") || error.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, msg);
                    }
                }, random);
    }

    /**
     * 查询成员
     */

    private void queryMember() {
        YTRequestParams params = new YTBaseRequestParams(0);
        // Members are filtered by department and, when one is picked, by group under the key
        // GROUP, which differs from the SEL_GROUP key the schedule load uses.
        if (selectDept != null && !selectDept.getDEPT_NO().equals("00")) {
            params.put("DEPT_NO", selectDept.getDEPT_NO());
        }
        if (selectGroup != null && StringUtil.isNotEmpty(selectGroup.getGROUP_NO())) {
            params.put("GROUP", selectGroup.getGROUP_NO());
        }
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(
                ServiceUrlManager.getServiceAbsUrl("ttq/queryEmployee.do"),
                params, new APPResponseHandler<MemberQueryList>(MemberQueryList.class, random) {
                    @Override
                    public void onSuccess(MemberQueryList result) {
                        // The reply replaces memberList; a department or group change sets it to
                        // null first, so the member dropdown refuses to open until this arrives.
                        memberList = result.getEMPLOYEE_LIST();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        // Same error-code branches as the other queries.
                        if (StringUtil.isNotEmpty(error)) {
                            if ((error.equals("005") || error.equals("006"))
                                    && UserManager.getInstance().isLogin()) {
                                UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(),
                                        new UserManager.OnFastLoginListener() {
                                            @Override
                                            public void onFailure(String error, String msg) {
                                                ToastTools.showShort(activity, msg);
                                            }

                                            @Override
                                            public void onSuccess(UserInfoVo userInfo) {
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });
                                return;
                            } else if (error.equals("009") || error.equals("101") || error.equals("102") || error.equals("103")) {
                                UserManager.getInstance().showSessionTimeOutDialog(activity, msg);
                                return;
                            }
                        }
                        ToastTools.showShort(activity, msg);
                    }
                }, random);
    }


    @Override
    public void onClick(View view) {
        // Taps that isFastDoubleClick reports true for are ignored for every button here.
        if (isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_publish:
                // The publish button and the gather label open the same web page in
                // WebViewActivity; publish adds pageFlag=1.
                goToWeb("/page/android.html#page/schedule/schedule.html?pageFlag=1");
                break;
            case R.id.ll_year_month:
                // The fold icon switches to the unfolded image while the picker is open, and the
                // picker's dismiss listener switches it back.
                if (!isDialogShown) {
                    iv_fold.setImageResource(R.drawable.icon_schedule_unfold);
                    showTimePicker();
                    isDialogShown = true;
                }
                break;
            case R.id.tv_gather:
                goToWeb("/page/android.html#page/schedule/schedule.html");
                break;
            case R.id.tv_last:
                calendarView.scrollToPre(true);
                break;
            case R.id.tv_next:
                calendarView.scrollToNext(true);
                break;
        }
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The relative path is turned into an absolute service URL and passed as the URL extra.
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }


    /**
     * 初始化头部视图
     */
    private void initHeader() {
        // Inflated with no parent, so layout params are set explicitly to full width and wrapped
        // height.
        headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_schedule_header, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        final ImageView iv_drop1 = (ImageView) headerView.findViewById(R.id.iv_drop1);
        final ImageView iv_drop2 = (ImageView) headerView.findViewById(R.id.iv_drop2);
        final ImageView iv_drop3 = (ImageView) headerView.findViewById(R.id.iv_drop3);
        tv_header_dept = (TextView) headerView.findViewById(R.id.tv_header_dept);
        tv_header_group = (TextView) headerView.findViewById(R.id.tv_header_group);
        tv_header_member = (TextView) headerView.findViewById(R.id.tv_header_member);

        // The empty-state views live in the header, so loads show them above an otherwise empty
        // list.
        iv_schedule_empty = (ImageView) headerView.findViewById(R.id.iv_schedule_empty);
        tv_schedule_empty = (TextView) headerView.findViewById(R.id.tv_schedule_empty);

        headerView.findViewById(R.id.ll_select1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no departments loaded, the tap does nothing.
                if (deptList == null || deptList.size() <= 0) {
                    return;
                }
                // A new popup is built on every tap and stored in dropDownSelectPopup, so the item
                // handler and setPopDismissListener act on the one being shown.
                dropDownSelectPopup = new DropDownSelectPopup(activity, deptList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a department resets the group and member labels, choices and
                        // lists, refetches groups and members for it, closes the popup and reloads
                        // page one with the new filter.
                        selectDept = deptList.get(position);
                        tv_header_dept.setText(deptList.get(position).getDEPT_NAME());
                        tv_header_group.setText("");
                        selectGroup = null;
                        tv_header_member.setText("");
                        selectMember = null;
                        groupList = null;
                        memberList = null;
                        queryGroup();
                        queryMember();
                        dropDownSelectPopup.dismiss();
                        loadScheduleDatas(false, selectDate);
                    }
                });
                iv_drop1.setImageResource(R.drawable.icon_schedule_unfold);
                setPopDismissListener(iv_drop1);
                dropDownSelectPopup.showPop(headerView.findViewById(R.id.ll_select1));
            }
        });

        headerView.findViewById(R.id.ll_select2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group and member dropdowns check the department label text rather than
                // selectDept, so a department must have been picked in this header; otherwise a
                // toast asks for one first.
                if (StringUtil.isEmpty(tv_header_dept.getText().toString().trim())) {
                    ToastTools.showShort(activity, "请先选择部门");
                    return;
                }
                // groupList is null while a new group query is pending or empty when the server
                // sent none, and either case shows a toast instead of the popup.
                if (groupList == null || groupList.size() <= 0) {
                    ToastTools.showShort(activity, "暂无组数据");
                    return;
                }
                dropDownSelectPopup = new DropDownSelectPopup(activity, groupList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a group clears only the member choice and refetches members for
                        // the department and group before reloading.
                        selectGroup = groupList.get(position);
                        tv_header_group.setText(groupList.get(position).getGROUP_NAME());
                        tv_header_member.setText("");
                        selectMember = null;
                        memberList = null;
                        queryMember();
                        dropDownSelectPopup.dismiss();
                        loadScheduleDatas(false, selectDate);
                    }
                });
                iv_drop2.setImageResource(R.drawable.icon_schedule_unfold);
                setPopDismissListener(iv_drop2);
                dropDownSelectPopup.showPop(headerView.findViewById(R.id.ll_select2));
            }
        });

        headerView.findViewById(R.id.ll_select3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(tv_header_dept.getText().toString().trim())) {
                    ToastTools.showShort(activity, "请先选择部门");
                    return;
                }
                if (memberList == null || memberList.size() <= 0) {
                    ToastTools.showShort(activity, "暂无成员数据");
                    return;
                }
                dropDownSelectPopup = new DropDownSelectPopup(activity, memberList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A member choice changes only the member filter and reloads page one.
                        selectMember = memberList.get(position);
                        tv_header_member.setText(memberList.get(position).getEMPLOYEE_NAME());
                        dropDownSelectPopup.dismiss();
                        loadScheduleDatas(false, selectDate);
                    }
                });
                iv_drop3.setImageResource(R.drawable.icon_schedule_unfold);
                setPopDismissListener(iv_drop3);
                dropDownSelectPopup.showPop(headerView.findViewById(R.id.ll_select3));
            }
        });
    }

    /**
     * Restores the fold image on whichever drop icon was passed when the current popup closes; it
     * must be called after dropDownSelectPopup is assigned.
     */
    private void setPopDismissListener(final ImageView dropView) {
        dropDownSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropView.setImageResource(R.drawable.icon_schedule_fold);
            }
        });
    }


    private void showTimePicker() {
        // The picker's millisecond value is formatted as yyyy-MM-dd and read back by fixed
        // positions: 0 to 4 for the year, 5 to 7 for the month and 8 to 10 for the day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The bounds come from parsing two fixed date strings, which is why the builder sits
            // in a try that catches ParseException; the wheel uses Type.YEAR_MONTH and starts at
            // the current time.
            monthPickerDialog = new TimePickerDialog.Builder()
                    .setCallBack(new OnDateSetListener() {
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            Date date = new Date(millseconds);
                            String dateStr = sdf.format(date);
                            int year = Integer.parseInt(dateStr.substring(0, 4));
                            int month = Integer.parseInt(dateStr.substring(5, 7));
                            int day = Integer.parseInt(dateStr.substring(8, 10));
                            // A pick in today's year and month jumps to today via scrollToCurrent;
                            // any other pick scrolls to the chosen date.
                            if (year == thisYear && month == thisMonth) {
                                calendarView.scrollToCurrent();
                            } else {
                                calendarView.scrollToCalendar(year, month, day, true);
                            }
                        }
                    })
                    .setCancelStringId("取消")
                    .setSureStringId("确定")
                    .setTitleStringId(" ")
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setHourText("时")
                    .setMinuteText("分")
                    .setCyclic(false)
                    .setMinMillseconds(sdf.parse("2000-01-01").getTime())
                    .setMaxMillseconds(sdf.parse("2099-12-31").getTime())
                    .setCurrentMillseconds(new Date().getTime())
                    .setThemeColor(activity.getResources().getColor(R.color.white))
                    .setType(Type.YEAR_MONTH)
                    .setWheelItemTextNormalColor(activity.getResources().getColor(R.color.login_grey))
                    .setWheelItemTextSelectorColor(activity.getResources().getColor(R.color.main_orange))
                    .setWheelItemTextSize(16).setOnDismissListener(new TimePickerDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Dismissing restores the fold image and clears isDialogShown so the
                            // label can open a new picker.
                            iv_fold.setImageResource(R.drawable.icon_schedule_fold);
                            isDialogShown = false;
                        }
                    }).build();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The dialog is shown through the fragment manager under the tag "all".
        monthPickerDialog.show(getFragmentManager(), "all");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the application context the receiver was registered on in initView, since
        // unregistering a receiver the context does not hold throws IllegalArgumentException.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }


    /**
     * Reloads page one for the selected day when the refresh broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload is posted to the main looper 2000 ms later, so it runs on the UI thread
            // where the load callbacks touch views; it uses selectDate as it stands when the
            // delayed task runs.
            if (intent.getAction().equals("com.brinevik.ydyx.jrzl.action_refresh_schedule")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadScheduleDatas(false, selectDate);
                    }
                }, 2000);
            }
        }
    };
}
