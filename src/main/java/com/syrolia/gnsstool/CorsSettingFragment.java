/*
 * Lets the user enter an NTRIP caster address, port, user, password and mount point, saves them in
 * the "cors_account" preferences, and connects either through the NtripClient shared by
 * MainActivity or through a NetWorkServiceNtrip, as mSecondGetDiffData chooses. Mount-point
 * lookups run on a pool thread and post their result to a Handler, which shows dialogs on its own
 * thread. Connection callbacks lock or unlock the input fields and save the values that connected.
 * Each received correction chunk is forwarded as a UDP datagram to localhost and added to a
 * kilobyte counter shown on screen.
 */
package com.syrolia.gnsstool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The type Cors setting fragment.
 */
public class CorsSettingFragment extends SettingBaseFragment implements IDataListener
{
	/**
	 * Message codes handled by CorsHandler: 1 to 3 drive the mount-point dialogs, 6 and 7 come
	 * from setConnectState, and 8 refreshes the received-data counter.
	 */
	private static final int MOUNTPOINT_UPDATE_WAITING = 1;
	private static final int MOUNTPOINT_UPDATE_SUCCESS = 2;
	private static final int MOUNTPOINT_UPDATE_FAIL = 3;
	/**
	 * The constant CONNECTED_TO_DIFF_SERVER.
	 */
	public static final int CONNECTED_TO_DIFF_SERVER = 4;
	/**
	 * The constant DISCONNECT_TO_DIFF_SERVER.
	 */
	public static final int DISCONNECT_TO_DIFF_SERVER = 5;
	private static final int NTRIP_SERVER_CONNECTED = 6;
	private static final int NTRIP_SERVER_DISCONNECTED = 7;
	private static final int UPDATE_DIFF_DATA = 8;

	private NetWorkServiceNtrip netWorkService;
	private EditText cors_setting_ip;
	private EditText cors_setting_port;

	private EditText cors_setting_user;
	private EditText cors_setting_password;
	private CheckBox cors_setting_autolog;

	private Button cors_setting_log;
	private Button cors_setting_unlog;
	private Button cors_setting_difftype;
	/**
	 * Filled by getMountPointList; mountlist holds the same MountPoint names in the same order, so
	 * one dialog index selects the same entry in both.
	 */
	ArrayList<MountPoint> mMountPoints = null;
	private AlertDialog mDialog;
	private String[] mountlist;
	private String mcorsMountPoint;

	private String mcorsUserName;
	private String mcorsIp;
	private int mcorsPort;
	private String mcorsPassword;
	/**
	 * Chooses the connection path: true builds a NetWorkServiceNtrip on each login, false uses the
	 * shared NtripClient.
	 */
	private boolean mSecondGetDiffData = false;
	private Activity mActivity;
	private Context mcontext;
	private MainActivity mMainActivity;
	private TextView cors_setting_data_length;
	/**
	 * Running total of received correction data in kilobytes, added to on each onReceived.
	 */
	private double mDiffData;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPreferences;

	private ExecutorService getMountPointService;
	private ExecutorService sendDataToUbloxService;

	private NtripClient mCorsNtripClient;
	/**
	 * Set when the UDP listener thread starts and cleared when it ends, so a repeated connect
	 * message starts no second listener on port 46434.
	 */
	private boolean mReceiveThread = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onAttach has already stored mActivity by this point in the fragment lifecycle, so the
		// preferences can be opened here before any view exists.
		mPreferences = mActivity.getSharedPreferences("cors_account", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.cors_login_fragment, null, false);
		cors_setting_ip = layout.findViewById(R.id.cors_setting_ip);
		cors_setting_port = layout.findViewById(R.id.cors_setting_port);
		cors_setting_difftype = layout.findViewById(R.id.cors_setting_difftype);
		cors_setting_user = layout.findViewById(R.id.cors_setting_user);
		cors_setting_password = layout.findViewById(R.id.cors_setting_password);
		cors_setting_autolog = layout.findViewById(R.id.cors_setting_autolog);
		cors_setting_log = layout.findViewById(R.id.cors_setting_log);
		cors_setting_unlog = layout.findViewById(R.id.cors_setting_unlog);
		cors_setting_data_length = layout.findViewById(R.id.cors_setting_data_length);
		// The host must be a MainActivity, which owns the NtripClient; this fragment registers as
		// its listener here and unregisters in onDestroyView.
		mMainActivity = (MainActivity) getActivity();
		mCorsNtripClient = mMainActivity.getNtripClient();
		mCorsNtripClient.addDataListener(this);
		if (isAdded()) {
			displayViewsAccordingNetStatus();
		}
		// The checkbox mirrors the MainActivity auto-start flag in both directions; getPreferences
		// reads the same flag to decide whether to connect without a click.
		cors_setting_autolog.setChecked(mMainActivity.getIsAutoStart());
		cors_setting_autolog.setOnCheckedChangeListener((box, checked) -> mMainActivity.setIsAutoStart(checked));
		// Fills the fields from saved values and may connect at once, so it must run after
		// mCorsNtripClient has been set above.
		getPreferences();
		cors_setting_log.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Validation also copies the field values into the mcors fields that both connect
				// methods read.
				if (canSetUpNtripConnection())
				{
					if (mSecondGetDiffData)
					{
						connectToNtripUseService();
					}
					else
					{
						connectNtripClient();
					}

				}
			}
		});
		cors_setting_unlog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSecondGetDiffData)
				{
					netWorkService.releaseconnect();
				}
				else
				{
					// Logging out through the shared client does something only when it is
					// connected, and only then is the disconnected toast shown.
					if (mCorsNtripClient.isConnected())
					{
						mCorsNtripClient.disconnectandrefreshui();
						String st = mcontext.getString(R.string.string_syrolia_msg_diff_disconned);
						Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		cors_setting_difftype.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A mount-point lookup needs only the address and port, not the credentials.
				if (canGotoSetMountPoint())
				{
					toGetMountPoint();
				}
			}
		});
		return layout;
	}

	/**
	 * Called when a connection is reported, so the saved values are the ones that connected.
	 */
	private void setPreferences()
	{
		mEditor.putString("mcorsIp", cors_setting_ip.getText().toString());
		// Integer.parseInt throws on an empty or non-numeric port field; callers reach this only
		// after the port field has been checked as a number.
		mEditor.putInt("mcorsPort", Integer.parseInt(cors_setting_port.getText().toString()));
		mEditor.putString("mcorsUserName", cors_setting_user.getText().toString());
		mEditor.putString("mcorsPassword", cors_setting_password.getText().toString());
		mEditor.putString("mcorsMountPoint", cors_setting_difftype.getText().toString());
		mEditor.commit();
	}

	/**
	 * Port 0 means no port was saved. An automatic connect happens only when all five values are
	 * saved, the client is neither logged in nor connected, and auto-start is set; for example, a
	 * saved port 2101 with no saved user fills the port field and returns without connecting.
	 */
	private void getPreferences()
	{
		mcorsIp = mPreferences.getString("mcorsIp", null);
		mcorsPort = mPreferences.getInt("mcorsPort", 0);
		mcorsUserName = mPreferences.getString("mcorsUserName", null);
		mcorsPassword = mPreferences.getString("mcorsPassword", null);
		mcorsMountPoint = mPreferences.getString("mcorsMountPoint", null);
		if (mcorsIp != null)
			cors_setting_ip.setText(mcorsIp);
		if (mcorsPort != 0)
			cors_setting_port.setText(String.valueOf(mcorsPort));
		if (mcorsUserName != null)
			cors_setting_user.setText(mcorsUserName);
		if (mcorsPassword != null)
			cors_setting_password.setText(mcorsPassword);
		if (mcorsMountPoint != null)
			cors_setting_difftype.setText(mcorsMountPoint);

		if (mcorsIp == null || mcorsPort == 0 || mcorsUserName == null || mcorsPassword == null || mcorsMountPoint == null)
		{
			return;
		}
		if (mCorsNtripClient.getIsLogged())
		{
			return;
		}
		if (mCorsNtripClient.isConnected())
		{
			return;
		}
		if (mMainActivity.getIsAutoStart())
		{
			if (mSecondGetDiffData)
			{
				connectToNtripUseService();
			}
			else
			{
				connectNtripClient();
			}
		}
	}

	/**
	 * Sets cors ntrip client.
	 *
	 * @param corsNtripClient the cors ntrip client
	 */
	public void setCorsNtripClient(NtripClient corsNtripClient)
	{
		mCorsNtripClient = corsNtripClient;
		mCorsNtripClient.addDataListener(this);
	}

	/**
	 * Net connect status changed.
	 *
	 * @param state the state
	 */
	public void netConnectStatusChanged(Integer state)
	{
		// The boxed state is unboxed to compare with the int constants; codes other than these two
		// change nothing.
		if (state == CONNECTED_TO_DIFF_SERVER)
		{
			cors_setting_ip.setEnabled(false);
			cors_setting_port.setEnabled(false);
			cors_setting_difftype.setEnabled(false);
			cors_setting_user.setEnabled(false);
			cors_setting_password.setEnabled(false);
			setPreferences();
		}
		else if (state == DISCONNECT_TO_DIFF_SERVER)
		{
			cors_setting_ip.setEnabled(true);
			cors_setting_port.setEnabled(true);
			cors_setting_difftype.setEnabled(true);
			cors_setting_user.setEnabled(true);
			cors_setting_password.setEnabled(true);
		}
	}

	/**
	 * Sets editability from the client's current state, so a view rebuilt during a connection
	 * opens with the fields locked; a null client leaves them as inflated.
	 */
	private void displayViewsAccordingNetStatus()
	{
		if (mCorsNtripClient != null)
		{
			if (mCorsNtripClient.isConnected())
			{
				cors_setting_ip.setEnabled(false);
				cors_setting_port.setEnabled(false);
				cors_setting_difftype.setEnabled(false);
				cors_setting_user.setEnabled(false);
				cors_setting_password.setEnabled(false);

			}
			else
			{
				cors_setting_ip.setEnabled(true);
				cors_setting_port.setEnabled(true);
				cors_setting_difftype.setEnabled(true);
				cors_setting_user.setEnabled(true);
				cors_setting_password.setEnabled(true);
			}
		}
	}

	/**
	 * Checks only address and port, leaving mcorsIp and mcorsPort set for getMountPointList.
	 */
	boolean canGotoSetMountPoint()
	{
		mcorsIp = cors_setting_ip.getText().toString();
		if (mcorsIp.equals(""))
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_inputip);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}
		return readPort();
	}

	/**
	 * Reads the port field into mcorsPort; an empty port, or one that is not a number, gets the
	 * "enter a port" message.
	 */
	private boolean readPort()
	{
		try
		{
			mcorsPort = Integer.parseInt(cors_setting_port.getText().toString());
			return true;
		}
		catch (NumberFormatException e)
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_inputport);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Checks run in order: already logged in (with a toast), already connected (silently), then
	 * address, port, mount point, user and password; the first failure shows its message and
	 * stops, and each passed step has copied its field into the matching mcors field.
	 */
	boolean canSetUpNtripConnection()
	{
		if (mCorsNtripClient.getIsLogged())
		{
			String st = mcontext.getString(R.string.string_syrolia_msg_diff_conned);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mCorsNtripClient.isConnected())
		{
			return false;
		}

		mcorsIp = cors_setting_ip.getText().toString();
		if (mcorsIp.equals(""))
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_inputip);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!readPort())
		{
			return false;
		}

		mcorsMountPoint = cors_setting_difftype.getText().toString();
		if (mcorsMountPoint.equals(""))
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_selectdiff);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}

		mcorsUserName = cors_setting_user.getText().toString();
		if (mcorsUserName.equals(""))
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_inputuser);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}

		mcorsPassword = cors_setting_password.getText().toString();
		if (mcorsPassword.equals(""))
		{
			String st = mcontext.getString(R.string.string_syrolia_cors_setting_error_inputpw);
			Toast.makeText(mcontext, st, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The waiting dialog is queued first; any earlier lookup pool is stopped before a fresh pool
	 * runs the new lookup.
	 */
	private void toGetMountPoint()
	{
		Message msg = new Message();
		msg.what = MOUNTPOINT_UPDATE_WAITING;
		mHandler.sendMessage(msg);
		if (getMountPointService != null) {
			ThreadUtils.stopExecutorService(getMountPointService);
			getMountPointService = null;
		}
		getMountPointService = ThreadUtils.getCachedPool();
		getMountPointService.execute(() -> getMountPointList());
	}

	/**
	 * Each chunk gets a fresh pool, and the previous pool is passed to
	 * ThreadUtils.stopExecutorService before the new one is taken.
	 */
	private void sendDataToUblox(byte[] recv) {
		if (sendDataToUbloxService != null) {
			ThreadUtils.stopExecutorService(sendDataToUbloxService);
			sendDataToUbloxService = null;
		}
		sendDataToUbloxService = ThreadUtils.getCachedPool();
		sendDataToUbloxService.execute(() -> setUpDatagramSocket(recv));
	}

	/**
	 * Sends the whole array as one UDP datagram from an ephemeral local port to port 46435 on
	 * localhost; every exception is printed and swallowed, so the caller never learns of a failed
	 * send.
	 */
	public void setUpDatagramSocket(byte[] str)
	{
		DatagramSocket mDatagramSocketSend;

		try
		{
			mDatagramSocketSend = new DatagramSocket();
			String hostip = "localhost";
			int port = 46435;
			InetAddress IPAddress = InetAddress.getByName(hostip);
			DatagramPacket dpSend2 = new DatagramPacket(str, str.length, IPAddress, port);
			mDatagramSocketSend.send(dpSend2);
			mDatagramSocketSend.close();
		}
		catch (ConnectException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getMountPointList()
	{
		// Runs on a pool thread; mMountPoints and mountlist are written here and read later by the
		// dialog on the main thread after MOUNTPOINT_UPDATE_SUCCESS is posted.
		mMountPoints = mCorsNtripClient.getMountPoint(mcorsIp, mcorsPort);
		// A null result counts as a failed lookup and leads to the failure dialog; an empty list
		// still counts as success.
		if (mMountPoints != null)
		{
			String mountlistString = "";
			for (int i = 0; i < mMountPoints.size(); i++)
			{
				mountlistString += mMountPoints.get(i).MountPoint;
				mountlistString += ",";
			}
			// Example: mount points A and B build "A,B," and split gives {"A","B"}, because split
			// drops trailing empty strings.
			mountlist = mountlistString.split(",");
			Message msg = new Message();
			msg.what = MOUNTPOINT_UPDATE_SUCCESS;
			mHandler.sendMessage(msg);
		}
		else
		{
			Message msg = new Message();
			msg.what = MOUNTPOINT_UPDATE_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads the mcors fields, which were set by canSetUpNtripConnection or getPreferences.
	 */
	private void connectNtripClient()
	{
		mCorsNtripClient.connect(mcorsIp, mcorsPort, mcorsUserName, mcorsPassword, mcorsMountPoint);
	}

	private void connectToNtripUseService()
	{
		// A new service is built on each call with the port as text; registering this fragment
		// routes its data and state to the same onReceived and setConnectState as the shared
		// client.
		netWorkService = new NetWorkServiceNtrip(mcontext, mcorsIp, String.valueOf(mcorsPort), mcorsUserName, mcorsPassword, mcorsMountPoint);
		netWorkService.addDataListener(this);
		netWorkService.getDifferentialData();
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		mcontext = context;
		// The cast requires the host context to be an Activity.
		mActivity = (Activity) context;
	}

	@Override
	public void onDestroyView()
	{
		// Pairs with addDataListener in onCreateView so the client stops calling into this
		// fragment's views after they are gone.
		mCorsNtripClient.removeDataListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if (getMountPointService != null) {
			ThreadUtils.stopExecutorService(getMountPointService);
			getMountPointService = null;
		}
		if (sendDataToUbloxService != null) {
			ThreadUtils.stopExecutorService(sendDataToUbloxService);
			sendDataToUbloxService = null;
		}
		super.onDestroy();
	}

	/**
	 * The type Cors handler.
	 */
	private class CorsHandler extends Handler{

		/**
		 * Instantiates a new Cors handler.
		 */
		public CorsHandler(){
		}

		/**
		 * Runs on the thread whose Looper was current when the fragment was built, since the
		 * handler is created without a Looper; background work reaches views and dialogs only
		 * through these messages.
		 */
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case MOUNTPOINT_UPDATE_WAITING:
					corsWaitUpdateDialog();
					break;
				case MOUNTPOINT_UPDATE_SUCCESS:
					corsMountPointListDialog();
					break;
				case MOUNTPOINT_UPDATE_FAIL:
					corsUpdateFailDialog();
					break;
				case NTRIP_SERVER_CONNECTED:
					cors_setting_ip.setEnabled(false);
					cors_setting_port.setEnabled(false);
					cors_setting_difftype.setEnabled(false);
					cors_setting_user.setEnabled(false);
					cors_setting_password.setEnabled(false);
					// Saves the connected values and starts the UDP listener, but only when none
					// is already running.
					setPreferences();
					if (!mReceiveThread) {
						mReceiveThread = true;
						new receiveSerialDataThread().start();
					}
					break;
				case NTRIP_SERVER_DISCONNECTED:
					cors_setting_ip.setEnabled(true);
					cors_setting_port.setEnabled(true);
					cors_setting_difftype.setEnabled(true);
					cors_setting_user.setEnabled(true);
					cors_setting_password.setEnabled(true);

					break;
				case UPDATE_DIFF_DATA:
					// Example: two 1024-byte chunks make mDiffData 2.0, shown as "2.00KB".
					cors_setting_data_length.setText(String.format("%.2f", mDiffData) + "KB");
					break;
			}
		}
	}

	@Override
	public void onReceived(byte[] recv)
	{
		if (recv != null)
		{
			sendDataToUblox(recv);
			// Example: a 1536-byte chunk adds 1.5 to the total.
			mDiffData += recv.length / 1024.0;
			if (mHandler != null && isFocused())
			{

				// Removing any pending update first merges a burst of chunks into one redraw,
				// which reads the latest total.
				mHandler.removeMessages(UPDATE_DIFF_DATA);
				mHandler.sendEmptyMessage(UPDATE_DIFF_DATA);
			}
		}
	}

	@Override
	public void setConnectState(boolean connected)
	{
		// May be called from any thread; it only queues a message, and the handler does the view
		// work.
		Message msg = new Message();
		if (connected)
		{
			msg.what = NTRIP_SERVER_CONNECTED;
			mHandler.sendMessage(msg);
		}
		else
		{
			msg.what = NTRIP_SERVER_DISCONNECTED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits, padding values below 0x10 with a zero; for
	 * example {0x0A, 0xFF} gives "0aff", and null or empty input gives null.
	 */
	private String toHexString(byte[] data){
		if(data == null || data.length < 1)
			return null;

		StringBuilder sb = new StringBuilder();
		for(int i=0;i < data.length;i++)	{
			if((data[i] & 0xFF) < 0x10)
				sb.append('0');

			sb.append(Integer.toHexString(data[i] & 0xFF));
		}
		return sb.toString().toLowerCase();
	}

	private class receiveSerialDataThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				byte buff[] = new byte[1024];
				DatagramSocket mDatagramsocket = new DatagramSocket(46434);
				DatagramPacket dpReceive = new DatagramPacket(buff, buff.length);
				// The connection state is tested only between datagrams, because receive blocks
				// until one arrives.
				while (mCorsNtripClient.isConnected())
				{
					mDatagramsocket.receive(dpReceive);//等待接受UDP数据, 程序阻塞.
					if (dpReceive.getLength() > 0)
					{
						String bdStr = new String(dpReceive.getData(), 0, dpReceive.getLength(),
								"ISO-8859-1");
						Log.e("yxz", "receiveSerialDataThread bdStr = " + bdStr);
					}
				}
				mDatagramsocket.close();
				mReceiveThread = false;
			}
			catch (Exception e)
			{
				mReceiveThread = false;
			}
		}
	}

	/**
	 * Returns the index of the first entry equal to toCheck, or -1 when none matches.
	 */
	private int isHaveString(String[] ms, String toCheck) {
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].equals(toCheck)) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * The Mhandler.
	 */
	private Handler mHandler = new CorsHandler();
	/**
	 * The saved mount point is preselected when the list contains it, otherwise the first entry.
	 * Picking an entry writes it to the field at once; OK keeps it as mcorsMountPoint, while
	 * Cancel restores the previous value or the hint text.
	 */
	private void corsMountPointListDialog(){
		// A lookup may end after the user has left; without an activity no dialog can be made.
		if (getActivity() == null) {
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mActivity.getString(R.string.string_syrolia_cors_setting_sourcelist));
		if(mMountPoints != null){
			int sel_index = 0;
			if (mcorsMountPoint != null) {
				sel_index = isHaveString(mountlist, mcorsMountPoint);
				if (sel_index < 0) {
					sel_index = 0;
				}
			}
			builder.setSingleChoiceItems(mountlist, sel_index, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int where) {
					// The index from the list applies to both mountlist and mMountPoints, since
					// both were built in the same order.
					cors_setting_difftype.setText(mMountPoints.get(where).MountPoint);
				}
			});
			builder.setPositiveButton(mActivity.getString(R.string.string_syrolia_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mcorsMountPoint = cors_setting_difftype.getText().toString();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(mActivity.getString(R.string.string_syrolia_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mcorsMountPoint == null) {
						cors_setting_difftype.setText(mActivity.getString(R.string.string_syrolia_cors_setting_diff_type_hint));
					} else{
						cors_setting_difftype.setText(mcorsMountPoint);
					}
					dialog.dismiss();
				}
			});
			mDialog = builder.show();
		}
	}

	private void corsWaitUpdateDialog(){
		// mDialog tracks one dialog at a time, so the success or failure dialog that follows
		// closes this wait notice.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mActivity.getString(R.string.string_syrolia_cors_setting_sourcelist));
		builder.setMessage(mActivity.getString(R.string.string_syrolia_cors_setting_update_mount));
		builder.setPositiveButton(mActivity.getString(R.string.string_syrolia_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		mDialog = builder.show();
	}

	private void corsUpdateFailDialog(){
		// A lookup may fail after the user has left, and without an activity no dialog can be
		// built.
		if (getActivity() == null) {
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mActivity.getString(R.string.string_syrolia_cors_setting_sourcelist));
		builder.setMessage(mActivity.getString(R.string.string_syrolia_cors_setting_update_fail));
		builder.setPositiveButton(mActivity.getString(R.string.string_syrolia_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		mDialog = builder.show();
	}

}
