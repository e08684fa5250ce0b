/*
 * Checks the user's gesture pattern against the server. Each pattern of four or more cells is
 * joined into a string, SM2-encrypted and posted with the user id to the checkGesture endpoint. On
 * success, the per-account wrong count in shared preferences is reset and a
 * GestureLockCheckEvent(true) is posted. The screen then closes, returns a result, or opens
 * LockSettingActivity in "change" mode. On failure, session codes lead to a fast re-login and
 * retry, or to a logout dialog. Gesture mismatches raise the stored count, and the third one posts
 * a false event, marks the user logged out and offers the login screen.
 */
package com.brinevik.mbank.app.android.activity.gesturelock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.thinkcool.circletextimageview.CircleTextImageView;
import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

public class LockShowActivity extends YTBaseActivity implements LockPatternView.OnPatternListener {
	private CircleTextImageView ivHead;
	private LockPatternView lpvPassword;
	private TextView tvInputTip;
	private View viewTopBar;
	private static final String TAG = "LockActivity";
	private static final int TIP_NORMAL = 1;// 普通提示
	private static final int TIP_ERROR = 2;// 错误提示
	private String lockPatternString;
	private TopBarManage topBarManage;
	/**
	 * Wrong-attempt count, seeded from preferences in initData and compared against 3 after each
	 * mismatch.
	 */
	private int numInput = 0;
	/**
	 * Static, so the verified pattern outlives this instance and other classes can read it; it is
	 * set only when the "change" flow starts.
	 */
	public static String pwdString = "";

	@Override
	protected int getContentLayout() {
		return R.layout.lock_show;
	}

	@Override
	protected void initGui() {
		viewTopBar = findViewById(R.id.topBar);
		lpvPassword = (LockPatternView) findViewById(R.id.lpvPassword);
		tvInputTip = (TextView) findViewById(R.id.tvInputTip);
		lpvPassword.setOnPatternListener(this);
		ivHead = (CircleTextImageView) findViewById(R.id.ivLockShowHead);

	}

	@Override
	protected void initData() {
		topBarManage = new TopBarManage(activity, viewTopBar);
		topBarManage.initTopBarTitle("手势密码", R.color.white);
		topBarManage.setLeftButton("", true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LockShowActivity.this.finish();
			}
		});
		resetTopBar(viewTopBar);
		tvInputTip.setText("校验原手势密码");
		// 加载头像
		String imgName = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
		// Keys are the remembered account name plus a suffix, so the wrong count and head image
		// URL are kept per account; a missing count reads as 0.
		numInput = SharedPreferenceUtil.getInfoFromShared(imgName + "GestureWrongTimes", 0);
		if (SharedPreferenceUtil.getInfoFromShared(imgName+"HeadImageUrl",null) != null) {
			String url = SharedPreferenceUtil.getInfoFromShared(imgName+"HeadImageUrl");
			ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(url), ivHead);
		} else
			ivHead.setImageDrawable(getImage(R.drawable.head));

	}

	@Override
	protected void initAction() {
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onPatternStart() {
		// 开始绘制时恢复默认提示
		setInputTip(TIP_NORMAL, "校验原手势密码");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> value) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> value) {
		// 如果绘制不到四个点就作为错误处理
		if (value.size() < 4) {
			setInputTip(TIP_ERROR, getResources().getString(R.string.gesture_min_num));
			// Short patterns are shown in the error state and no request is sent.
			lpvPassword.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			return;
		}
		// 拼接手势点串
		String pwdCheck = "";
		for (LockPatternView.Cell cell : value) {
			// The cells are appended in the order they were drawn, so the same cells in another
			// order give a different string.
			pwdCheck += cell.toString();
		}
		// Clearing before the request leaves the view ready for the next attempt whatever the
		// server answers.
		lpvPassword.clearPattern();
		// 校验手势密码
		openGesture(pwdCheck);
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Request code 1 is the LockSettingActivity started in the change flow. Its flags 2 is
		// passed on to this screen's caller as flags 2, and its flags 3 just closes this screen.
		if ((requestCode == 1) & (resultCode == Activity.RESULT_OK)) {
			if (data.getFlags() == 2) {
				Intent intent = new Intent();
				intent.setFlags(2);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			if (data.getFlags() == 3) {
				finish();
			}

		}
	}

	private void setInputTip(int tipType, String tipStr) {
		// Only the two known tip types change the colour; any other type keeps the current colour
		// and only sets the text.
		if (tipType == TIP_NORMAL) {
			tvInputTip.setTextColor(getResources().getColor(R.color.textColor_notice));
		} else if (tipType == TIP_ERROR) {
			tvInputTip.setTextColor(getResources().getColor(R.color.red));
		}
		tvInputTip.setText(tipStr);
	}

	private void openGesture(final String pwd) {
		YTRequestParams params = new YTBaseRequestParams(0);
		params.put("LOGIN_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
		params.put("SIGNALDATA", CryptoUtil.sm2Encrypt(MyApplication.getInstance(), pwd));
		showLoadingView();
		// The same fresh key goes both to the response handler and to the post call, once per
		// request.
		final String key = CryptoUtil.genRandomKey();
		APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("easy/checkGesture.do"), params,
				new APPResponseHandler<Map>(Map.class, key) {
					@Override
					public void onSuccess(Map jsonObject) {
						hideLoadingView();
						// Both the in-memory and the stored count are cleared, so the next screen
						// for this account starts again from three chances.
						numInput = 0;
						SharedPreferenceUtil.setInfoToShared(
								SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "GestureWrongTimes", 0);
						EventBus.getDefault().post(new GestureLockCheckEvent(true));
						Intent intent = getIntent();
						// Without a "Flag" extra (started by a plugin) the screen closes.
						if (intent.getStringExtra("Flag") == null) {
							finish();
						} else {
							// "change" continues to LockSettingActivity with request code 1,
							// handled in onActivityResult. Any other Flag value returns RESULT_OK
							// with flags 1 to the caller.
							if (intent.getStringExtra("Flag").equals("change")) {
								pwdString = pwd;
								Intent intent2 = new Intent(LockShowActivity.this, LockSettingActivity.class);
								intent2.putExtra("Flag", "change");
								startActivityForResult(intent2, 1);
							} else {
								Intent intent2 = new Intent();
								intent2.setFlags(1);
								setResult(Activity.RESULT_OK, intent2);
								finish();
							}
						}
					}

					@Override
					public void onFailure(String code, String errMsg) {
						hideLoadingView();
						// 如果用户验证失败, 尝试重新验证
						if (StringUtil.isNotEmpty(code)) {
							// For codes 005 or 006 while logged in, a fast login is tried and then
							// the same pattern is checked again. If the fast login fails, nothing
							// happens and the user may draw again.
							if ((code.equals("005")
									|| code.equals("006"))
									&& UserManager.getInstance().isLogin()) {
								// 尝试重新登录
								UserManager.getInstance().fastLogin(activity,
										UserManager.getInstance().getUserInfo().getUSER_ID(),
										new UserManager.OnFastLoginListener() {
											@Override
											public void onSuccess(UserInfoVo userInfoVo) {
												openGesture(pwd);
											}

											@Override
											public void onFailure(String code, String errMsg) {
											}

											@Override
											public void onFinish() {
											}
										});
								return;
								// 登录会话超时
							} else if (code.equals("009")
									|| code.equals("101")
									|| code.equals("102")
									|| code.equals("103")) {
								sessionTimeOut(errMsg);
								return;
							}
						}
						// A mismatch is recognised only when both code and message equal that
						// exact text. Any other failure just shows errMsg in a dialog and leaves
						// the count unchanged.
						if ("手势验证失败!".equals(code) && "手势验证失败!".equals(errMsg)) {
							// The counter starts from the stored per-account value, so misses
							// count across instances until a login or a right gesture clears it.
							numInput = numInput + 1;
							SharedPreferenceUtil.setInfoToShared(
									SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "GestureWrongTimes",
									numInput);

							// Example: with a stored count of 1, a miss makes it 2 and the tip
							// reads 3 - 2 = 1 chance left. The next miss reaches 3 and takes this
							// branch.
							if (numInput >= 3) {
								EventBus.getDefault().post(new GestureLockCheckEvent(false));
								// Clearing the login state here also makes a later sessionTimeOut
								// call return at once.
								UserManager.getInstance().setLogin(false);
								setInputTip(TIP_ERROR, "手势密码错误3次");
								final CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
								builder.setContent(getResources().getString(R.string.gesture_check_go_login));
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(activity, GoLoginActivity.class);
										intent.setFlags(272);
										startActivity(intent);
										finish();
									}
								});
								builder.create();
							} else {
								setInputTip(TIP_ERROR, "手势密码错误，您还剩" + (3 - numInput) + "次机会");
							}

						} else {
							final CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
							builder.setTitle("温馨提示");
							builder.setContent(errMsg);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create();
						}
					}
				}, key);
	}

	private void sessionTimeOut(String errMsg) {
		// If the user is already logged out, no logout and no dialog happen. If the activity is
		// finishing after loginOut, the dialog is skipped too. Unlike the lockout dialog,
		// confirming here does not finish this screen.
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		UserManager.getInstance().loginOut(activity);
		if (activity.isFinishing()) {
			return;
		}
		final CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
		builder.setContent(errMsg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(activity, GoLoginActivity.class);
				intent.setFlags(272);
				startActivity(intent);
			}
		});
		builder.create();

	}

}
