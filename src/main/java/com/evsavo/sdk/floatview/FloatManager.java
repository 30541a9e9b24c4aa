/*
 * Shows a floating ball over the game Activity and, when it is tapped, a popup menu beside it. A
 * tap adds a SecondFloatView after a short delay, then builds a PopupWindow at the ball's screen
 * position, choosing a right or left layout from the stored is_right flag. The menu opens web
 * pages for the user centre or real-name verification when the user is logged in, or hides the
 * ball after a confirmation. Closing the popup restarts the ball's timer and removes the
 * SecondFloatView. createView and removeView toggle the ball, guarded by isDisplay.
 */
package com.evsavo.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

public class FloatManager {

	Activity context;
	WindowManager windowManager;
	/**
	 * One LayoutParams instance is shared by FloatView and SecondFloatView and passed to addView
	 * for both.
	 */
	WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	FloatView floatView = null;
	SecondFloatView secondFloatView;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * True while floatView is attached; it stops createView and removeView from adding or removing
	 * the ball twice.
	 */
	private boolean isDisplay = false;
	/**
	 * Delay in ms before SecondFloatView is added: 100 when the ball was hidden at tap time,
	 * otherwise 20.
	 */
	int postDelayedTime = 20;
	boolean isHide;
	/**
	 * Read from the stored is_right flag on each tap; initView picks the layout and animation by
	 * it.
	 */
	boolean isRight;

	public FloatManager(Activity context) {
		this.context = context;
		FlyMResource.initInstance(context);
		// The WindowManager used for both overlay views.
		this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	}

	/**
	 * Handler bound to the thread that builds this manager; it runs the delayed tap and dismiss
	 * work.
	 */
	Handler mHandler = new Handler();

	/**
	 * 监听悬浮球点击事件
	 */
	private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {

		@Override
		public void onNoDuplicateClick(View v) {
			// The hidden state is read before the delay, so a hidden ball waits 100 ms instead of
			// 20.
			isHide = floatView.isHide();// 悬浮球是否为隐藏状态
			isRight = Util.isBoolean(context, "is_right");
			if (isHide) {
				postDelayedTime = 100;
			} else {
				postDelayedTime = 20;
			}
			// isHide serves only to pick postDelayedTime, so it is cleared right after.
			isHide = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// A fresh SecondFloatView is built on every tap; tapping it closes the
						// popup, and the dismiss listener then removes it.
						secondFloatView = new SecondFloatView(context, windowParams,
								windowManager);
						secondFloatView.setOnClickListener(new NoDuplicateClickListener() {
							@Override
							public void onNoDuplicateClick(View v) {
								dismissPopupWindow();
							}
						});
						windowManager.addView(secondFloatView, windowParams);
						// initView must follow addView, because the popup is shown at
						// secondFloatView, which needs to be attached first.
						initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, postDelayedTime);
		}
	};

	/**
	 * 关闭悬浮球弹出的状态框
	 */
	final void dismissPopupWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 创建并显示状态框
	 */
	final void initView() {
		try {
			// 根据悬浮球位置展示不同的界面样式
			if (isRight) {
				popupView = LayoutInflater.from(context).inflate(FlyMResource.layout("fly_sdk_floatview_right"),
						null);
			} else {
				popupView = LayoutInflater.from(context).inflate(FlyMResource.layout("fly_sdk_floatview_left"), null);
			}
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable combined with focusable and outside-touchable lets a tap
			// outside the popup close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			if (isRight) {
				popupWindow.setAnimationStyle(FlyMResource.style("fly_popupWindowRightAnimation"));
				// location数组用来存放view的左上角坐标
				int[] location = new int[2];
				// The popup's top-left goes to the ball's screen position; NO_GRAVITY makes x and y
				// absolute screen coordinates.
				floatView.getLocationOnScreen(location);
				int x = location[0];
				int y = 0;
				// Without a status bar, y comes from the saved float_y value instead of the
				// measured location.
				if (DeviceUtil.hasStatusBar(context)) {
					y = location[1];
				} else {
					y = (int) Util.getFloat(context, "float_y");
				}
				popupWindow.showAtLocation(secondFloatView, Gravity.NO_GRAVITY, x, y);
			} else {
				popupWindow.setAnimationStyle(FlyMResource.style("fly_popupWindowLeftAnimation"));
				// location数组用来存放view的左上角坐标
				int[] location = new int[2];
				floatView.getLocationOnScreen(location);
				int x = location[0];
				int y = 0;
				if (DeviceUtil.hasStatusBar(context)) {
					y = location[1];
				} else {
					y = (int) Util.getFloat(context, "float_y");
				}
				popupWindow.showAtLocation(secondFloatView, Gravity.NO_GRAVITY, x, y);
			}
			// These ids must exist in both the left and right layouts, since the same lookups run
			// for either.
			LinearLayout userCenterLayout = (LinearLayout) popupView.findViewById(FlyMResource.id("fly_float_popup_userCenter"));// 用户中心
			LinearLayout realLayout = (LinearLayout) popupView.findViewById(FlyMResource.id("fly_float_popup_real"));// 实名认证
			LinearLayout hideLayout = (LinearLayout) popupView.findViewById(FlyMResource.id("fly_float_popup_hide"));// 隐藏球

			userCenterLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 执行跳转
					dismissPopupWindow();
					// The page opens only when SdkConstants.isLoggedIn is set; otherwise a toast
					// asks the user to log in first.
					if(SdkConstants.isLoggedIn){
						startWeb("用户中心", ApiEndpoints.userIndexUrl, "userCenter");
					}else{
						Util.showToast(context,"请先登录");
					}
				}
			});

			realLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 执行跳转
					dismissPopupWindow();
					if(SdkConstants.isLoggedIn){
						startWeb("实名认证", ApiEndpoints.identifyIndexUrl, "real");
					}else{
						Util.showToast(context,"请先登录");
					}
				}
			});

			hideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissPopupWindow();
					// Confirm removes the ball through EvsaVo and sets isFloatClosed; cancel
					// clears the flag and leaves the ball in place.
					Util.showAlertDialog(context, "是否关闭悬浮球菜单？", "确定", "取消", new IAlertCallback() {
						@Override
						public void onSuccess() {
							Util.closeAlertDialog();
							EvsaVo.getInstance(context).removeFloatView();
							// 隐藏球
							SdkConstants.isFloatClosed = true;
						}

						@Override
						public void onCancel() {
							Util.closeAlertDialog();
							SdkConstants.isFloatClosed = false;
						}
					});
				}
			});

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// After 200 ms the ball's timer restarts and secondFloatView is detached if it
					// is still set, because removeView may already have cleared it.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								floatView.startTimerCount();
								if (secondFloatView != null) {
									windowManager.removeViewImmediate(secondFloatView);
								}
								secondFloatView = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传递用户信息，打开网页
	 * 
	 * @param purpose
	 *            跳转目标
	 */
	final void startWeb(String title, String url, String purpose) {
        // Verify params with nested device params are encoded; the result is split on "####", the
        // first part passed as the authKey and the second as the page's params.
        Json json = Util.mapToJson(ApiRequest.getVerifyParams(context));
        json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(context)));
		String encodeParams = ApiRequest.encodeParams(json);
		String authKey = encodeParams.split("####")[0];
		String params = encodeParams.split("####")[1];
		ApiRequest.startWebActivity(context, title, url, params, authKey, purpose);
	}

	/**
	 * 停止悬浮球计时
	 */
	public void cancelTimerCount() {
		// Stops both of the ball's timers; does nothing before createView has run.
		if (floatView != null) {
			floatView.cancelTimerCount();
			floatView.cancelSecondTimerCount();
		}
	}

	/**
	 * 创建悬浮球
	 */
	public void createView() {
		try {
			if (!isDisplay) {
				// A new FloatView is created each time the ball is shown, and its taps go to
				// floatViewClick.
				floatView = new FloatView(context, windowParams, windowManager);
				floatView.setNoDuplicateClickListener(floatViewClick);
				windowManager.addView(floatView, windowParams);
				// Set only after addView returns, so if adding fails isDisplay stays false and a
				// later call tries again.
				isDisplay = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除悬浮球
	 */
	public void removeView() {
		try {
			if (isDisplay) {
				// The timer is stopped and any open menu with its SecondFloatView is torn down
				// before the ball itself is detached.
				floatView.cancelTimerCount();
				if (secondFloatView != null) {
					dismissPopupWindow();
					windowManager.removeViewImmediate(secondFloatView);
					secondFloatView = null;
				}
				windowManager.removeViewImmediate(floatView);
				isDisplay = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
