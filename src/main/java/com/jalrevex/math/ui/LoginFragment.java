/*
 * Drives a phone-number login, or a change of the bound number when the change flag is set, by
 * requesting an SMS code and then checking it along with the device's last known coordinates. Both
 * calls share one Volley request slot and this fragment as listener, so mRequestType tells
 * onResponse which call answered and whether to save a user. SaveUserInfoTask writes a verified
 * user to the users content provider, and only then is the host activity, which must implement
 * Callback, told which screen comes next. The countdown, location lookups and pending work are
 * stopped in onDestroy and onDetach.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.R;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.content.JYContract;
import com.jalrevex.math.module.User;
import com.jalrevex.math.request.JYVolley;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.JYToast;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.BaseFragment;
import com.zyt.common.content.TrackAsyncTask;
import com.zyt.common.util.SimpleLocationListener;
import com.zyt.common.util.Strings;

import org.json.JSONObject;

/**
 * 登录&注册
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener, Response.ResponseListener<JSONObject> {

	public static final String TAG = LoginFragment.class.getSimpleName();

	/**
	 * Stored in mRequestType when the SMS request is queued; on success onResponse does nothing
	 * further for this type, since the countdown already started in onClick.
	 */
	public static final int REQUEST_SEND_SMS = 1;

	public static final int REQUEST_CHECK_VER = 2;

	/**
	 * Bundle key for the boolean read by changeFlag(); true switches the screen to changing the
	 * bound number instead of logging in.
	 */
	public static final String ARGS_CHANGE_FLAG = "args-change-flag";

	/**
	 * Seconds the resend button stays disabled; mVTimerRunnable counts mCountDowns from this value
	 * down to 0.
	 */
	public static final int COUNT_DOWN_TIME = 60;

	/**
	 * Milliseconds between countdown ticks, so 60 ticks take about one minute.
	 */
	public static final int COUNT_DOWN_STEP = 1000;

	/**
	 * Milliseconds before getLocation() runs again while waiting for a first fix.
	 */
	public static final int LOCATION_UPDATE_TIME_MILLIS = 1000;

	/**
	 * The hosting activity must implement this; onAttach throws IllegalArgumentException
	 * otherwise.
	 */
	public static interface Callback {
		public String getMobile();

		public void setUser(User user);

		public void showSchoolFragment(boolean cancelable, boolean animate);

		public void showMainActivity();

		public void showProfileFragment(boolean isCreate);
	}

	/**
	 * The flag travels in the argument bundle, so it is still readable after the framework
	 * recreates the fragment.
	 */
	public static LoginFragment newInstance(boolean change) {
		LoginFragment f = new LoginFragment();

		Bundle args = new Bundle();
		args.putBoolean(ARGS_CHANGE_FLAG, change);
		f.setArguments(args);

		return f;
	}

	/**
	 * Requires arguments set by newInstance, since getArguments() is null for a fragment created
	 * without them.
	 */
	public boolean changeFlag() {
		return getArguments().getBoolean(ARGS_CHANGE_FLAG);
	}

	private HeaderSearchView mHeaderView;

	private EditText mTelView;

	private EditText mVCodeView;

	private CheckedTextView mVTimerView;

	private Button mLoginView;

	/**
	 * The single in-flight server call; starting either call cancels the previous one, so only one
	 * answer can arrive for the current mRequestType.
	 */
	private Request mRequest;

	private SaveUserInfoTask mSaveTask;

	/**
	 * Cached fix; once set, getLocation() returns it without asking the providers again.
	 */
	private Location mLocation;

	private Callback mCallback;

	/**
	 * Seconds left on the resend countdown; it equals COUNT_DOWN_TIME when idle, which is also the
	 * signal for mVTimerRunnable to start a new countdown.
	 */
	private int mCountDowns = COUNT_DOWN_TIME;

	/**
	 * Set just before each request is queued, so onResponse knows which call the shared listener
	 * is answering.
	 */
	private int mRequestType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callback)) {
			throw new IllegalArgumentException(
					"The activity that contains LoginFragment should implements LoginFragment#Callback.");
		}

		mCallback = (Callback) activity;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mHeaderView must be assigned before getLocation() runs below, because getLocation()
		// posts its retry runnable on it.
		mHeaderView = (HeaderSearchView) findView(R.id.header);
		mHeaderView.setListener(new HeaderSearchView.SimpleHeadViewListener() {

			@Override
			public void onLeftViewClick(TextView view, boolean searchEnabled) {
				onFragmentBackPressed();
			}
		});

		// 获取地理位置
		getLocation();

		mTelView = (EditText) findView(R.id.tel_view);
		mLoginView = (Button) findView(R.id.login);
		mVCodeView = (EditText) findView(R.id.verification_code);
		mVTimerView = (CheckedTextView) findView(R.id.verification_timer);

		mLoginView.setOnClickListener(this);
		mVTimerView.setOnClickListener(this);
		mTelView.setOnKeyListener(this);
		mVCodeView.setOnKeyListener(this);

		// Prefills the host's current mobile; in change mode it is cleared again below, since a
		// new number is expected.
		mTelView.setText(mCallback.getMobile());

		if (changeFlag()) {
			// 设置后续页面
			mHeaderView.setLeftText(getResources().getString(R.string.change_bounded_tel));
			mTelView.setHint(getResources().getString(R.string.input_tel_new_number_hint));
			mTelView.setText("");

			mLoginView.setText(getResources().getString(R.string.sure_change));

			((ViewStub) findView(R.id.vs_tips)).inflate();
		}
	}

	@Override
	public void onClick(View v) {
		// Resend button: the number must match the pattern and, in change mode, differ from the
		// current mobile before the countdown restarts and the SMS request is sent.
		if (v == mVTimerView) {
			DailyReporter.getInstance().getUserReport().onVerifyCodeGetClick();
			MobclickAgent.onEvent(getActivityContext(), "account_captcha");
			String phone = mTelView.getText().toString();
			if (!validatedPhone(phone)) {
				JYToast.makeText(getActivityContext(), R.string.mobile_check_tips, Toast.LENGTH_SHORT)
						.show();
			} else if (changeFlag() && phone.equals(mCallback.getMobile())) {
				JYToast.makeText(
						getActivityContext(),
						R.string.mobile_change_check_tips,
						Toast.LENGTH_SHORT)
						.show();
			} else {
				// 发送请求，并开启倒计时
				mVTimerView.removeCallbacks(mVTimerRunnable);

				// The removeCallbacks above drops any pending tick so two countdowns never
				// overlap; resetting to COUNT_DOWN_TIME makes run() take its start branch and
				// disable the button at once.
				mCountDowns = COUNT_DOWN_TIME;
				mVTimerRunnable.run();

				// An unfinished earlier request is cancelled so its answer cannot be read under
				// the new mRequestType.
				if (mRequest != null) {
					mRequest.cancel();
				}

				mRequestType = REQUEST_SEND_SMS;
				mRequest = JYVolley.getInstance()
						.sendVerificationCode(phone, changeFlag(), this);
				JYVolley.getInstance().getRequestQueue().add(mRequest);
			}
		} else if (v == mLoginView) {
			// Submit button: the number must match the pattern and the code must be non-empty
			// before the check request is sent.
			DailyReporter.getInstance().getUserReport().onVerifyCodeCheckClick();
			MobclickAgent.onEvent(getActivityContext(), "account_login");
			String phone = mTelView.getText().toString();
			if (!validatedPhone(phone)) {
				JYToast.makeText(getActivityContext(), R.string.mobile_check_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				String code = mVCodeView.getText().toString();
				if (!validatedCode(code)) {
					JYToast.makeText(
							getActivityContext(),
							R.string.please_input_auth_code,
							Toast.LENGTH_SHORT)
							.show();
				} else {
					// 取消当前请求
					if (mRequest != null) {
						mRequest.cancel();
					}

					// With no cached fix the coordinates go out as 0 and 0; this call may also
					// start provider listeners so a later attempt has a fix.
					Location location = getLocation();
					final double latitude = null == location ? 0 : location.getLatitude();
					final double longitude = null == location ? 0 : location.getLongitude();

					mRequestType = REQUEST_CHECK_VER;
					// The host's current mobile is sent alongside the entered phone and code.
					mRequest = JYVolley.getInstance()
							.checkVerificationCode(
									phone,
									code,
									latitude,
									longitude,
									mCallback.getMobile(),
									this);
					JYVolley.getInstance().getRequestQueue().add(mRequest);
				}
			}
		}
	}

	/**
	 * ENTER on either field submits through the login button; only ACTION_DOWN counts, so one key
	 * press submits once, and the event is consumed only when performClick reports that a click
	 * listener ran.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// if ENTER
		return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
				&& mLoginView.performClick();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Called when either request fails, and shows the same toast whichever call it was.
		JYToast.makeText(getActivityContext(), R.string.send_auth_code_error, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onResponse(JSONObject response) {
		// Codes 1 and 2 both count as success, with 2 also showing the server's msg; -1 shows the
		// server's msg only; any other value, including a missing code, which optInt reads as 0,
		// shows a generic error.
		final int code = response.optInt("code");
		if (code == 1 || code == 2) {
			if (code == 2) {
				final String msg = response.optString("msg");
				JYToast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
			}

			if (mRequestType == REQUEST_CHECK_VER) {
				final JSONObject obj = response.optJSONObject("user");
				if (null == obj) {
					JYToast.makeText(
							getActivityContext(),
							R.string.send_auth_code_error,
							Toast.LENGTH_SHORT)
							.show();
				} else {
					final User user = new User(obj);

					// A newer verified user replaces any save still running.
					if (mSaveTask != null) {
						mSaveTask.cancel(true);
					}

					mSaveTask = new SaveUserInfoTask();
					mSaveTask.executeParallel(user);
				}
			}
		} else if (code == -1) {
			final String msg = response.optString("msg");
			JYToast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			JYToast.makeText(getActivityContext(), R.string.send_auth_code_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean validatedPhone(String phone) {
		// String.matches must cover the whole input, so the number has to match
		// R.string.phone_number_pattern from start to end; empty input fails before the regex
		// runs.
		return !TextUtils.isEmpty(phone) && phone.matches(getString(R.string.phone_number_pattern));
	}

	private boolean validatedCode(String code) {
		// Only non-emptiness is checked here; the server decides whether the code is right.
		return !TextUtils.isEmpty(code);
	}

	/**
	 * Reposts itself every COUNT_DOWN_STEP ms. Example: a start at 60 shows 60 and drops to 59,
	 * later runs show 59 down to 1, and the 61st run sees 0, re-enables the button, shows the
	 * re-get text and resets to 60 without reposting.
	 */
	private final Runnable mVTimerRunnable = new Runnable() {

		@Override
		public void run() {
			// Once the fragment has no activity context, nothing is updated and nothing is
			// reposted, which ends the countdown.
			if (getActivityContext() != null) {
				if (mCountDowns == COUNT_DOWN_TIME) {
					mVTimerView.setChecked(true);
					mVTimerView.setEnabled(false);
					mVTimerView.setText(getActivityContext().getResources()
							.getString(R.string.get_auth_code)
							+ "(" + mCountDowns + "\")");
					mCountDowns--;
					mVTimerView.postDelayed(this, COUNT_DOWN_STEP);
				} else if (mCountDowns == 0) {
					mVTimerView.setChecked(false);
					mVTimerView.setEnabled(true);
					mVTimerView.setText(getActivityContext().getResources()
							.getString(R.string.reget_auth_code));
					mCountDowns = COUNT_DOWN_TIME;
				} else {
					mVTimerView.setText(getActivityContext().getResources()
							.getString(R.string.get_auth_code)
							+ "(" + mCountDowns + "\")");
					mCountDowns--;
					mVTimerView.postDelayed(this, COUNT_DOWN_STEP);
				}
			}
		}
	};

	// ---------------------------------------------------------------------------------------------
	// Location Related Methods

	private Location getLocation() {
		// Returns the cached fix, else the last known GPS fix, else the last known network fix.
		// With neither, it registers a listener on each enabled provider, schedules itself to run
		// again after LOCATION_UPDATE_TIME_MILLIS and returns null; with both providers off it
		// returns null at once.
		if (null != mLocation) {
			return mLocation;
		}

		final LocationManager lm = (LocationManager) getActivityContext()
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gps = false;
		boolean network = false;

		// A failed provider check is swallowed and leaves that provider treated as disabled.
		try {
			gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ignored) {
		}

		try {
			network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ignored) {
		}

		if (!gps && !network) {
			return null; // Return right now.
		}

		Location location = null;
		// GPS is preferred when both providers have a last known fix.
		if (gps) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null != location) {
				mLocation = location;
				return mLocation;
			}
		}

		if (network) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (null != location) {
				mLocation = location;
				return mLocation;
			}
		}

		// minTime 0 and minDistance 0 ask for updates as often as the provider gives them; the
		// first update received removes both listeners.
		if (gps) {
			lm.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					0L,
					0F,
					mGpsLocationListener);
		}

		if (network) {
			lm.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					0L,
					0F,
					mNetLocationListener);
		}

		// A retry that still finds no fix registers the listeners again and reposts, so retries go
		// on every second until a fix arrives, both providers are off, or onDetach removes the
		// runnable.
		mHeaderView.postDelayed(mLocationRunnable, LOCATION_UPDATE_TIME_MILLIS);

		return null;
	}

	private final Runnable mLocationRunnable = new FragmentRunnable("Get Location", this) {
		@Override
		public void go() {
			getLocation();
		}
	};

	/**
	 * Whichever listener gets the first fix cancels the pending retry, unregisters both listeners
	 * and caches the fix for later getLocation() calls; the network listener below does the same
	 * with the roles swapped.
	 */
	private final LocationListener mGpsLocationListener = new SimpleLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			mHeaderView.removeCallbacks(mLocationRunnable);
			final LocationManager lm = (LocationManager) JalrevexApplication.getInstance()
					.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(this);
			lm.removeUpdates(mNetLocationListener);
			mLocation = location;
		}
	};

	private final LocationListener mNetLocationListener = new SimpleLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			mHeaderView.removeCallbacks(mLocationRunnable);
			final LocationManager lm = (LocationManager) JalrevexApplication.getInstance()
					.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(this);
			lm.removeUpdates(mGpsLocationListener);
			mLocation = location;
		}
	};

	// ---------------------------------------------------------------------------------------------
	// SaveTask Related Methods

	class SaveUserInfoTask extends TrackAsyncTask<User, Void, User> {

		@Override
		protected User doInBackground(User... params) {
			// Upserts the user: when the query on the users URI with "0" appended finds rows, that
			// URI is updated, otherwise the user is inserted. The user is returned only when
			// exactly one row was updated or the insert gave back a URI, and null otherwise.
			final User user = params[0];

			Cursor c = getActivity().getContentResolver()
					.query(
							Uri.withAppendedPath(
									JYContract.Users.CONTENT_URI,
									"0"),
							null,
							null,
							null,
							null);
			// The cursor is closed on both branches before the write.
			if (c != null && c.getCount() > 0) {
				c.close();
				int update = getActivity().getContentResolver().update(
						Uri.withAppendedPath(
								JYContract.Users.CONTENT_URI,
								"0"),
						user.contentValues(),
						null,
						null);
				// 如果不是唯一找到记录，则更新失败
				if (update == 1) {
					return user;
				}
			} else {
				if (c != null) {
					c.close();
				}
				Uri uri = getActivity().getContentResolver()
						.insert(JYContract.Users.CONTENT_URI, user.contentValues());
				if (uri != null) {
					return user;
				}
			}

			return null;
		}

		@Override
		protected void onSuccess(User user) {
			// A null result means the save failed; nothing happens and the user stays on this
			// screen.
			if (null != user) {
				hideKeypad();

				// Change mode goes to the profile screen; otherwise a user without a school must
				// pick one first, and a user with a school goes to the main screen.
				mCallback.setUser(user);
				if (changeFlag()) {
					mCallback.showProfileFragment(true);
				} else {
					if (Strings.isEmpty(user.mSchool)) {
						mCallback.showSchoolFragment(true, false);
					} else {
						mCallback.showMainActivity();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the pending request and save so neither stays tied to the destroyed fragment.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}

		if (mSaveTask != null) {
			mSaveTask.cancel(true);
			mSaveTask = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Stops the countdown, the location retry loop and both provider listeners, which would
		// otherwise keep running and calling back into this fragment.
		mVTimerView.removeCallbacks(mVTimerRunnable);
		mHeaderView.removeCallbacks(mLocationRunnable);
		final LocationManager lm = (LocationManager) JalrevexApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(mGpsLocationListener);
		lm.removeUpdates(mNetLocationListener);
	}

	@Override
	public boolean onFragmentBackPressed() {
		// Always consumes the back press after hiding the keyboard and handing it to the activity.
		hideKeypad();
		onActivityBackPressed();
		return true;
	}
}
