/*
 * Runs the screen-recording control page. It drives the app-wide recorder from MyApp and redraws
 * its buttons from that recorder's status callbacks. Setup loads the stored options, registers as
 * a recorder listener and EventBus subscriber, then matches the buttons to the recorder's current
 * status. Option dialogs write orientation, clarity, microphone and float-window values through
 * XmlUtil, then call initSetting so the labels match what was stored. The microphone option is
 * stored as on only after the permission helper reports success; unsubscribing from the recorder
 * and EventBus happens in onDestroy.
 */
package com.cn.welvalor.screenrecord.fragment;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.BaseFragment;
import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.common.permission.RequestPermissionViewP;
import com.cn.welvalor.screenrecord.common.permission.RequestRecordAudioPermissionHelper;
import com.cn.welvalor.screenrecord.common.record.OnScreenRecordListener;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.XmlUtil;
import com.cn.welvalor.screenrecord.view.AlertWidget;
import com.cn.welvalor.screenrecord.view.CustomProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenRecordFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestPermissionViewP, OnScreenRecordListener {
	//录屏
	private View rltCtrl;
	/**
	 * Start button; hidden while a recording is running or paused, when rltCtrl holds the pause,
	 * resume and stop buttons instead.
	 */
	private Button btnRecord;
	private Button btnPause;
	private Button btnResume;
	private TextView txtRecordSeconds;
	private Button btnStop;
	//录屏方向
	private View rltModeRecord;
	private TextView txtModeRecord;
	private View rltModeCapture;
	private TextView txtModeCapture;
	private View rltClarity;
	private TextView txtClarity;
	private Switch switchMic;
	private Switch switchFloatWindow;
	private TextView txtQQGroup;

	/**
	 * Preference store named "setting", created in onChildViewCreated; every option read or
	 * written by this page goes through it.
	 */
	private XmlUtil xmlUtil;

	private CustomProgressDialog mProcessingDialog;
	/**
	 * Dialogs are created lazily on first use and reused on later opens.
	 */
	private AlertWidget alertWidgetCountDown;
	private AlertWidget alertWidgetMode;
	private AlertWidget alertWidgetClarity;

	/**
	 * Icons get their bounds set once at creation, because setCompoundDrawables draws nothing for
	 * a drawable without bounds.
	 */
	private Drawable drawablePortrait;
	private Drawable drawableLandscape;

	@Override
	protected int onGetChildView() {
		return R.layout.fragment_screen_record;
	}

	@Override
	protected void onBindChildViews() {
		btnRecord = findViewById(R.id.btnRecord);
		rltCtrl = findViewById(R.id.rltCtrl);
		btnPause = findViewById(R.id.btnPause);
		btnResume = findViewById(R.id.btnResume);
		txtRecordSeconds = findViewById(R.id.txtRecordSeconds);
		btnStop = findViewById(R.id.btnStop);

		rltModeRecord = findViewById(R.id.rltModeRecord);
		txtQQGroup = findViewById(R.id.txtQQGroup);
		txtModeRecord = findViewById(R.id.txtModeRecord);
		rltModeCapture = findViewById(R.id.rltModeCapture);
		txtModeCapture = findViewById(R.id.txtModeCapture);
		switchFloatWindow = findViewById(R.id.switchFloatWindow);

		rltClarity = findViewById(R.id.rltClarity);
		txtClarity = findViewById(R.id.txtClarity);
		switchMic = findViewById(R.id.switchMic);
	}

	@Override
	protected void onBindChildListeners() {
		txtQQGroup.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnResume.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		rltModeRecord.setOnClickListener(this);
		rltModeCapture.setOnClickListener(this);
		rltClarity.setOnClickListener(this);
		switchFloatWindow.setOnCheckedChangeListener(this);
		switchMic.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onChildViewCreated() {
		txtQQGroup.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Must be created before initSetting below, which reads every option from it.
		xmlUtil = new XmlUtil("setting");
		drawablePortrait = getResources().getDrawable(R.mipmap.ic_phone_v);
		drawablePortrait.setBounds(0, 0, drawablePortrait.getMinimumWidth(), drawablePortrait.getMinimumHeight());
		drawableLandscape = getResources().getDrawable(R.mipmap.ic_phone_h);
		drawableLandscape.setBounds(0, 0, drawableLandscape.getMinimumWidth(), drawableLandscape.getMinimumHeight());

		initSetting();

		mProcessingDialog = new CustomProgressDialog(getContext());
		// Registers with the shared recorder so status changes reach this page; onDestroy removes
		// it again so callbacks stop reaching a destroyed fragment.
		MyApp.getInstance().getScreenRecorder().addOnScreenRecordListener(this);
		try {
			// EventBus throws if the same subscriber registers twice, so the failure is caught and
			// logged rather than crashing view creation.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after listener registration so the page starts from the recorder's current state
		// even if recording began before this view existed.
		initView();
	}

	private void initView() {
		// NORMAL calls onDoneRecord(null) to reset the layout to idle; any other status leaves the
		// buttons as inflated.
		switch (MyApp.getInstance().getScreenRecorder().getRecordStatus()) {
			case RECORDING:
				onResumeRecord();
				break;
			case PAUSE:
				onPauseRecord();
				break;
			case NORMAL:
				onDoneRecord(null);
				break;
		}
	}

	@Override
	protected void onReloadData(boolean isRefresh) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPause:
				// Pause, resume and stop only ask the recorder; the buttons change later in the
				// matching OnScreenRecordListener callback.
				MyApp.getInstance().getScreenRecorder().pauseRecord();
				break;
			case R.id.btnRecord:
				startRecord();
				break;
			case R.id.btnResume:
				MyApp.getInstance().getScreenRecorder().resumeRecord();
				break;
			case R.id.btnStop:
				MyApp.getInstance().getScreenRecorder().stopRecord();
				break;
			case R.id.rltClarity:
				chooseClarityMode();
				break;
			case R.id.rltModeCapture:
				chooseRecordMode(false);
				break;
			case R.id.rltModeRecord:
				chooseRecordMode(true);
				break;
			case R.id.txtQQGroup:
				Util.copy2Clipboard(txtQQGroup.getText().toString());
				Util.joinQQGroup(getActivity(), "YOUR_QQ_GROUP_KEY");
				ToastUtil.show("已将群号复制到剪贴板！");
				break;
		}
	}

	/**
	 * One dialog serves both settings: isRecord picks the title and the preference key,
	 * record_screen_orientation or capture_screen_orientation. Click listeners are set again on
	 * each open so they capture that call's isRecord.
	 */
	private void chooseRecordMode(final boolean isRecord) {
		if (alertWidgetMode == null) {
			alertWidgetMode = new AlertWidget(getContext());
		}
		alertWidgetMode.show(R.layout.alert_mode);
		alertWidgetMode.setCancelable(true);
		alertWidgetMode.setCanceledOnTouchOutside(true);

		TextView txtTitleMode = alertWidgetMode.getWindow().findViewById(R.id.txtTitleMode);
		txtTitleMode.setText(isRecord ? R.string.txt_choose_record_mode : R.string.txt_choose_capture_mode);

		TextView txtRecordPortrait = alertWidgetMode.getWindow().findViewById(R.id.txtRecordPortrait);
		TextView txtRecordLandscape = alertWidgetMode.getWindow().findViewById(R.id.txtRecordLandscape);
		txtRecordPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xmlUtil.put(isRecord ? "record_screen_orientation" : "capture_screen_orientation", "portrait");
				initSetting();
				alertWidgetMode.close();
			}
		});
		txtRecordLandscape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xmlUtil.put(isRecord ? "record_screen_orientation" : "capture_screen_orientation", "landscape");
				initSetting();
				alertWidgetMode.close();
			}
		});
	}

	/**
	 * Reads each option with a default: orientation falls back to "portrait" and record_rate to 2.
	 * A value outside the cases leaves that label as it was, e.g. a stored rate of 3 matches none.
	 * Once listeners are bound, setChecked on a switch whose state changes also fires
	 * onCheckedChanged.
	 */
	private void initSetting() {
		switch (xmlUtil.getString("record_screen_orientation", "portrait")) {
			case "portrait":
				txtModeRecord.setCompoundDrawables(drawablePortrait, null, null, null);
				txtModeRecord.setText(R.string.txt_portrait);
				break;
			case "landscape":
				txtModeRecord.setCompoundDrawables(drawableLandscape, null, null, null);
				txtModeRecord.setText(R.string.txt_landscape);
				break;
		}

		switch (xmlUtil.getString("capture_screen_orientation", "portrait")) {
			case "portrait":
				txtModeCapture.setCompoundDrawables(drawablePortrait, null, null, null);
				txtModeCapture.setText(R.string.txt_portrait);
				break;
			case "landscape":
				txtModeCapture.setCompoundDrawables(drawableLandscape, null, null, null);
				txtModeCapture.setText(R.string.txt_landscape);
				break;
		}

		// Rate 4 shows the full-HD label, 2 the HD label, 1 the SD label.
		switch (xmlUtil.getInt("record_rate", 2)) {
			case 4:
				txtClarity.setText(R.string.txt_fhd);
				break;
			case 2:
				txtClarity.setText(R.string.txt_hd);
				break;
			case 1:
				txtClarity.setText(R.string.txt_sd);
				break;
		}

		switchMic.setChecked(xmlUtil.getBoolean("record_sound"));
		switchFloatWindow.setChecked(xmlUtil.getBoolean("float_window"));
	}

	private void chooseClarityMode() {
		if (alertWidgetClarity == null) {
			alertWidgetClarity = new AlertWidget(getContext());
		}
		alertWidgetClarity.show(R.layout.alert_clarity);
		alertWidgetClarity.setCancelable(true);
		alertWidgetClarity.setCanceledOnTouchOutside(true);

		TextView txtFHD = alertWidgetClarity.getWindow().findViewById(R.id.txtFHD);
		TextView txtHD = alertWidgetClarity.getWindow().findViewById(R.id.txtHD);
		TextView txtSD = alertWidgetClarity.getWindow().findViewById(R.id.txtSD);

		txtFHD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xmlUtil.put("record_rate", 4);
				initSetting();
				alertWidgetClarity.close();
			}
		});
		txtHD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xmlUtil.put("record_rate", 2);
				initSetting();
				alertWidgetClarity.close();
			}
		});
		txtSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xmlUtil.put("record_rate", 1);
				initSetting();
				alertWidgetClarity.close();
			}
		});
	}

	/**
	 * Shows a blocking countdown timed with delayed posts on the text view: "3" at once, "2" at
	 * 1000 ms, "1" at 2000 ms. At 3000 ms the dialog closes and the top activity moves to the
	 * background. The recorder starts at 3200 ms, so the 200 ms gap lets the app leave the screen
	 * first.
	 */
	public void startRecord() {
		if (alertWidgetCountDown == null) {
			alertWidgetCountDown = new AlertWidget(getContext());
			// Not cancelable, so the countdown cannot be dismissed while the delayed steps are
			// still pending.
			alertWidgetCountDown.setCanceledOnTouchOutside(false);
			alertWidgetCountDown.setCancelable(false);
		}
		alertWidgetCountDown.show(R.layout.alert_count_down);
		final TextView txtCountDown = alertWidgetCountDown.getWindow().findViewById(R.id.txtCountDown);
		txtCountDown.setText("3");
		txtCountDown.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtCountDown.setText("2");
			}
		}, 1000);
		txtCountDown.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtCountDown.setText("1");
			}
		}, 2000);
		txtCountDown.postDelayed(new Runnable() {
			@Override
			public void run() {
				alertWidgetCountDown.close();
				if (MyApp.getInstance().getTopActivity() != null) {
					MyApp.getInstance().getTopActivity().moveTaskToBack(true);
				}
			}
		}, 3000);
		txtCountDown.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyApp.getInstance().getScreenRecorder().startRecord();
			}
		}, 3200);
	}

	@Override
	public void onVisible() {
		super.onVisible();
		Util.log("==============onVisible===============");

	}

	@Override
	public void onStart() {
		super.onStart();
		// isPrepared guards the call so it runs only after the views are bound. Each start
		// re-checks, so a float-window permission withdrawn elsewhere turns the option off.
		if (isPrepared()) {
			judgeFloatWindowStatus();
		}
		Util.log("==============onStart===============");
	}

	private void judgeFloatWindowStatus() {
		if (switchFloatWindow != null) {
			// Posts event 2 when the switch is on and 3 when it is off, before the permission
			// check below.
			EventBus.getDefault().post(new CommonEvent<String>(switchFloatWindow.isChecked() ? 2 : 3));
			if (MyApp.getInstance().getFloatPermissionManager() != null && !MyApp.getInstance().getFloatPermissionManager().checkPermission(getContext())) {
				// If the switch was on, this change fires onCheckedChanged, which stores false and
				// posts event 3 again.
				switchFloatWindow.setChecked(false);
				xmlUtil.put("float_window", false);
			}
		}
	}

	@Override
	public void onStartRecord() {
		Util.log("==========开始录制===========");
		// Only shows the control panel and hides Start; pause and resume visibility keep whatever
		// the last callback or onDoneRecord set.
		rltCtrl.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.GONE);
	}

	@Override
	public void onPauseRecord() {
		Util.log("==========暂停录制===========");
		rltCtrl.setVisibility(View.VISIBLE);
		btnResume.setVisibility(View.VISIBLE);
		btnPause.setVisibility(View.GONE);
		btnRecord.setVisibility(View.GONE);
	}

	@Override
	public void onResumeRecord() {
		Util.log("============再次录制=============");
		rltCtrl.setVisibility(View.VISIBLE);
		btnResume.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.GONE);
	}

	@Override
	public void onRecording(long secondsRecord) {
		Util.log("onRecording:" + secondsRecord);
		// Ticks are shown only while the recorder reports recording, so a paused session keeps its
		// last time. formatElapsedTime turns 75 into "01:15" and 3725 into "1:02:05".
		if (txtRecordSeconds != null && MyApp.getInstance().getScreenRecorder().isRecording()) {
			txtRecordSeconds.setVisibility(View.VISIBLE);
			txtRecordSeconds.setText(DateUtils.formatElapsedTime(secondsRecord));
		}
	}

	@Override
	public void onConcatPrepare() {
		// The progress dialog stays up until onDoneRecord dismisses it.
		mProcessingDialog.show();
	}

	@Override
	public void onError() {
		// Resets the layout the same way as a finished recording before telling the user.
		onDoneRecord(null);
		ToastUtil.show("出错了！");
	}

	@Override
	public void onConcatProgress(int percent) {
		// Progress may arrive without a prior onConcatPrepare, so the dialog is shown on demand
		// before setting the percentage.
		if (!mProcessingDialog.isShowing()) {
			mProcessingDialog.show();
		}
		mProcessingDialog.setProgress(percent);
	}

	@Override
	public void onDoneRecord(String videoPath) {
		closeBar();
		rltCtrl.setVisibility(View.GONE);
		btnRecord.setVisibility(View.VISIBLE);
		btnResume.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		txtRecordSeconds.setVisibility(View.INVISIBLE);
		mProcessingDialog.dismiss();
	}

	/**
	 * Created on the first microphone request and kept for later ones.
	 */
	private RequestRecordAudioPermissionHelper requestRecordAudioPermissionHelper;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.switchMic:
				// Turning the microphone on does not store true here; only
				// onPermissionRequestSuccess does. Turning it off stores false at once.
				if (isChecked) {
					if (requestRecordAudioPermissionHelper == null) {
						requestRecordAudioPermissionHelper = new RequestRecordAudioPermissionHelper(getActivity(), this);
					}
					// The cast requires the host activity to be MainActivity; the helper is handed
					// to it before checkPermissions runs.
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.setRequestPermissionHelper(requestRecordAudioPermissionHelper);
					requestRecordAudioPermissionHelper.checkPermissions();
				} else {
					xmlUtil.put("record_sound", isChecked);
				}
				break;
			case R.id.switchFloatWindow:
				// Stores the new value and posts event 2 or 3. If the permission manager reports
				// no float permission, it reverts to off: the nested setChecked(false) call runs
				// this case again, storing false, and the outer line then stores false once more.
				xmlUtil.put("float_window", isChecked);
				EventBus.getDefault().post(new CommonEvent<String>(isChecked ? 2 : 3));
				if (MyApp.getInstance().getFloatPermissionManager() != null && !MyApp.getInstance().getFloatPermissionManager().checkPermission(getContext())) {
					buttonView.setChecked(false);
					xmlUtil.put("float_window", false);
				}
				break;
		}
	}

	@Subscribe
	public void onCommonEvent(CommonEvent commonEvent) {
		// Event 4 reloads every option from storage and event 5 re-checks the float window; other
		// event codes are ignored.
		switch (commonEvent.getEvent()) {
			case 4:
				initSetting();
				break;
			case 5:
				judgeFloatWindowStatus();
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both subscriptions made in onChildViewCreated; the try/catch mirrors the one
		// around registration.
		MyApp.getInstance().getScreenRecorder().removeOnScreenRecordListener(this);
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isShowTitleInit() {
		return false;
	}

	@Override
	public String getRequestTag() {
		// Fixed tag string returned for the permission-request interface.
		return "ScreenRecordFragment";
	}

	@Override
	public void onPermissionRequestSuccess() {
		// Storing true here, after the grant, keeps the saved microphone option from being on
		// without the permission.
		xmlUtil.put("record_sound", true);
	}

	@Override
	public void onRequestPermissionAlertCancelled() {
		xmlUtil.put("record_sound", false);
		// Unchecking fires onCheckedChanged with false, which writes false again.
		switchMic.setChecked(false);
	}

}
