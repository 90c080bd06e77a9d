/*
 * Signs up a phone number in two steps. bt_send posts the number to SEND_CODE and, on status 0,
 * locks the button for a 60 second countdown. bt_next posts the number, code and password to
 * REGIST_URL. On success it stores the returned mtoken and mid along with the entered uid and pwd,
 * then calls listener.callback(). A non-zero status shows the server's description.
 */
package fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.freemove.R;

import comm.BaseAsyncTask;
import comm.CommHelper;
import comm.HttpType;

import constant.Cons;

import helper.SPHelper;
import helper.ToastManager;

import java.util.HashMap;
import java.util.Map;

import listener.FragmentListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment implements OnClickListener {
	private FragmentListener listener;
	private EditText et_phone, et_code, et_pwd;
	private Button bt_send;
	private CountDownTimer timer;

	public UserInfoFragment(FragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout parameters from XML are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_userinfo, null);
		String gender = CommHelper.getGender(getActivity());
		view.findViewById(R.id.layout_actionbar).setBackgroundResource(CommHelper.getSysColor(gender));
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.pg_regist);
		view.findViewById(R.id.ll_exit).setOnClickListener(this);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_code = (EditText) view.findViewById(R.id.et_code);
		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		bt_send = (Button) view.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		Button bt_next = (Button) view.findViewById(R.id.bt_next);
		bt_next.setBackgroundResource(CommHelper.getBtnImage(gender));
		bt_next.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including exit, because both requests need it.
		String uid = et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ll_exit:
			getActivity().finish();
			break;
		case R.id.bt_send:
			if (uid.equals(""))
				toast(getResources().getString(R.string.enter_phone));
			else
				post(Cons.SEND_CODE, uid, null, null);
			break;
		case R.id.bt_next:
			String code = et_code.getText().toString().trim();
			// Not trimmed, so spaces in the password are kept as typed.
			String pwd = et_pwd.getText().toString();
			if (uid.equals("") || code.equals("") || pwd.equals(""))
				toast(getResources().getString(R.string.userpwderror));
			else
				post(Cons.REGIST_URL, uid, code, pwd);
			break;
		}
	}

	private void post(final String url, final String uid, String code, final String pwd) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("uid", uid);
		if (code != null) {
			maps.put("code", code);
			maps.put("pwd", pwd);
		}
		new BaseAsyncTask(url, maps, HttpType.Post, "", getActivity()) {
			@Override
			public void handler(String param) {
				// The reply can arrive after the fragment has left its activity. Without this
				// check, getActivity() would be null in the calls below.
				if (getActivity() == null)
					return;
				try {
					JSONObject object = new JSONObject(param);
					if (object.getInt("status") != 0) {
						toast(object.getString("description"));
					} else if (pwd == null) {
						countDown();
					} else {
						// The session is stored before callback, so whatever the callback triggers
						// can already read mtoken and mid.
						SPHelper.setBaseMsg(getActivity(), "mtoken", object.getString("mtoken"));
						SPHelper.setBaseMsg(getActivity(), "mid", object.getString("mid"));
						SPHelper.setBaseMsg(getActivity(), "uid", uid);
						SPHelper.setBaseMsg(getActivity(), "pwd", pwd);
						listener.callback();
					}
				} catch (JSONException e) {
					// An empty body from a failed request also fails to parse and lands here.
					toast(getResources().getString(R.string.wangluoyic));
				}
			}
		}.execute("");
	}

	private void countDown() {
		bt_send.setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long ms) {
				// Rounds the remaining ms up: (59400 + 999) / 1000 = 60 seconds shown.
				bt_send.setText((ms + 999) / 1000 + getResources().getString(R.string.send_time));
			}

			@Override
			public void onFinish() {
				bt_send.setEnabled(true);
				bt_send.setText(R.string.send_code);
			}
		}.start();
	}

	private void toast(String msg) {
		ToastManager.show(getActivity(), msg, 2000);
	}

	@Override
	public void onDestroy() {
		// Stops the countdown so it does not update the button once the fragment is destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
