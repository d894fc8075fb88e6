/*
 * Runs an NTRIP client over a plain TCP connection to a caster. connect2Server starts a thread
 * that requests the source table with an empty mount point, keeps the second field of each STR
 * line as a mount point name, then closes the connection. getDifferentialData starts a thread that
 * requests the configured mount point and records the reply status in feedBackState. After "ICY
 * 200 OK" it also notifies listeners and starts a GGA uplink; every other chunk goes to listeners
 * and to a local UDP port. Both threads read and replace the same mSocket, dis and dos fields.
 */
package com.syrolia.gnsstool;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 *
 * 网络服务NTRIP
 */
public class NetWorkServiceNtrip {
	private static final String CMD_HEAD = "$FCMDB,";
	private static final String CMD_END = ",*FF\r\n";

	/**
	 * Connect timeout in milliseconds (10 s).
	 */
	private static final int CONNECT_TIMEOUT = 1000 * 10;
	/**
	 * Milliseconds between GGA uploads, and also the pause after each chunk in the reading loop.
	 */
	private static final long GGA_TIME = 1000l;
	private UpdateSourceTableThread mUpdateSourceTableThread;

	private Context mContext;
	private String mIP;
	private String mPort;
	private String mUserID;
	private String mPwd;
	private String mMountedpoint;

	private AcquireDataThread mAcquireDataThread;
	private Socket mSocket;
	private DataInputStream dis;
	private DataOutputStream dos;
	private ReportGGA2Service mReportGGA2Service = null;
	/**
	 * Stays null until a source table reply has been parsed; it is replaced as a whole, so a list
	 * a caller already holds is never changed.
	 */
	private ArrayList<String> mountedPoints = null;
	/**
	 * Null until the first caster reply; then one of "ICY 200 OK", "401 UNAUTHORIZED" or
	 * "SUCCESSFUL".
	 */
	private String feedBackState = null;
	/**
	 * Iteration walks a snapshot, so listeners added or removed from another thread do not disturb
	 * a loop running in a worker thread.
	 */
	private List<IDataListener> dataListenerList = new CopyOnWriteArrayList<IDataListener>();
	private OutputStream btDos;
	private BluetoothSocket bluetoothSocket;
	public NetWorkServiceNtrip(Context mContext, String mIP, String mPort,
			String mUserID, String mPwd,String mouPoint) {
		super();
		this.mContext = mContext;
		this.mIP = mIP;
		this.mPort = mPort;
		this.mUserID = mUserID;
		this.mPwd = mPwd;
		this.mMountedpoint=mouPoint;

	}
	public NetWorkServiceNtrip(Context mContext, String mIP, String mPort,
			String mUserID, String mPwd,String mouPoint, BluetoothSocket bluetoothSocket) {
		super();
		this.mContext = mContext;
		this.mIP = mIP;
		this.mPort = mPort;
		this.mUserID = mUserID;
		this.mPwd = mPwd;
		this.mMountedpoint=mouPoint;
		this.bluetoothSocket=bluetoothSocket;
	}
	public String getFeedBackState() {
		return feedBackState;
	}
	
	public ArrayList<String> getMountedPoints() {
		return mountedPoints;
	}
	

	/**
	 * Releasing the previous thread closes the shared socket and streams and sets them to null, so
	 * a fetch still running fails on its next read.
	 */
	public synchronized void connect2Server() {
		if (null != mUpdateSourceTableThread) {
			mUpdateSourceTableThread.release();
			mUpdateSourceTableThread = null;
		}
		mUpdateSourceTableThread = new UpdateSourceTableThread();
		mUpdateSourceTableThread.start();
	}

	/**
	 * cancel closes the shared socket, which unblocks the old thread's pending read with an
	 * IOException.
	 */
	public synchronized void getDifferentialData() {
		if (null != mAcquireDataThread) {
			mAcquireDataThread.cancel();
			mAcquireDataThread = null;
		}
		mAcquireDataThread = new AcquireDataThread();
		mAcquireDataThread.start();
	}

	/**
	 * Reuses an existing socket and streams and creates only what is null. mSocket is assigned
	 * only after connect succeeds, so an unknown host, a non-numeric port or a refused connection
	 * is printed and leaves mSocket null.
	 */
	private void getCorsServiceSocket(String serviceIP,String port) {
		try {
			if (null == mSocket) {
				InetAddress cors_ip = InetAddress.getByName(serviceIP);
				// Create a socket connection to the server
				InetSocketAddress socketAddress = new InetSocketAddress(cors_ip,
						Integer.parseInt(port));
				Socket socket = new Socket();
				socket.connect(socketAddress
						,CONNECT_TIMEOUT);
				mSocket = socket;
				// Disables Nagle batching so short requests and GGA sentences go out at once.
				mSocket.setTcpNoDelay(true);
			}
			if (null == dos) {
				dos = new DataOutputStream(mSocket.getOutputStream());
			}

			if (null == dis) {
				dis = new DataInputStream(mSocket.getInputStream());
			}
			if (null!=bluetoothSocket){
				btDos=bluetoothSocket.getOutputStream();
			}
			Log.d("getCorsServiceSocket", "Successful");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the streams and socket but leaves the fields set; AcquireDataThread.run clears them
	 * before the next connection.
	 */
	public void releaseconnect(){
		try {
			if (dos != null)
				dos.close();
			if (dis != null)
				dis.close();

			if (mSocket != null)
				mSocket.close();
			for (IDataListener dataListener : dataListenerList) {
				dataListener.setConnectState(false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call opens a new DatagramSocket and sends the whole array as one datagram to local port
	 * 46435; errors are only printed.
	 */
	private void SendDataToUbloxChip(byte[] bits) {
		try {
			DatagramSocket conn = new DatagramSocket();
			DatagramPacket Packet = new DatagramPacket(bits, bits.length,
					InetAddress.getByName("localhost"), 46435);
			conn.send(Packet);
			conn.close();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdateSourceTableThread extends Thread {
		@Override
		public void run() {
			try {
				getCorsServiceSocket(mIP,mPort);
				if (null == mSocket) {
					return;
				}
				if (null == dos) {
					// Give the socket a timeout after which it will expire if
					// a packet recieve blocks
					mSocket.setSoTimeout(1000 * 5);
					dos = (DataOutputStream) mSocket.getOutputStream();
				}
				dos.write(UtilNtrip.CreateHttpRequests("", mUserID, mPwd).getBytes());
				/** 获取挂载点列表 **/
				byte[] localbyte = new byte[1024];
				int len=0;
				StringBuilder result=new StringBuilder();
				// Reads until the caster closes the stream, so the whole source table is collected
				// before parsing.
				while ((len=dis.read(localbyte, 0, localbyte.length)) != -1) {
					result.append(new String(localbyte, 0, len));
				}
				String result_mess=result.toString();
				/** 判断是否获取到数据 **/	
				if (result.toString().startsWith("SOURCETABLE 200 OK")) {
					ArrayList<String> list = new ArrayList<String>();
					String[] strs = result_mess.split("\r\n");
					for (String str : strs) {
						if (str.startsWith("STR")) {
							// Given "STR;ABC;...", the line splits on ";" and index 1 yields
							// "ABC".
							list.add(str.trim().split(";")[1]);
						}
					}
					mountedPoints = list;
				}
				release();
				mUpdateSourceTableThread = null;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sets the fields to null after closing them, so the next getCorsServiceSocket opens a
		 * fresh connection.
		 */
		private void release() {
			try {
				if (null != dos) {
					dos.close();
				}
				if (null != dis) {
					dis.close();
				}
				if (null != mSocket) {
					mSocket.close();
				}
				dos = null;
				dis = null;
				mSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class AcquireDataThread extends Thread {

		private boolean _run = true;
		private byte[] buffer = new byte[256];

		@Override
		public void run() {

			// Drops the references without closing them, so getCorsServiceSocket connects anew
			// instead of reusing the previous session's socket.
			if (mSocket != null) {
				mSocket = null;
				dos = null;
				dis = null;
			}
			try {
				getCorsServiceSocket(mIP,mPort);
				if (null != dos) {
					dos.write(UtilNtrip.CreateHttpRequests(mMountedpoint, mUserID, mPwd)
							.getBytes());
				}
				int receive_data = 0;
				Thread.sleep(300);
				while (_run) {
					if (mSocket.isConnected()) {
						// Blocks for the first byte of the next chunk; -1 means the caster closed
						// the connection.
						receive_data = dis.read();
						if (receive_data == -1) {
							releaseconnect();
							break;
						}
						// For example, if available() reports 40, bs holds 41 bytes: the byte just
						// read at index 0 and up to 40 more from index 1.
						int i = dis.available();
						byte[] bs = new byte[i + 1];
						bs[0] = (byte) receive_data;
						dis.read(bs, 1, i);
						// Data arriving during this pause queues up and is read as part of the
						// next chunk.
						Thread.sleep(GGA_TIME);
						if(i>=0){
							String string = new String(bs);
							// The caster's acceptance line for the mount point request; the GGA
							// thread is created only while none exists.
							if (string.startsWith("ICY 200 OK")) {
								if (mSocket.isConnected()) {
									for (IDataListener dataListener : dataListenerList) {
										dataListener.setConnectState(true);
									}
								}
								if (null == mReportGGA2Service) {
									mReportGGA2Service = new ReportGGA2Service(
											dos);
									mReportGGA2Service.start();
								}
								feedBackState = "ICY 200 OK";
							} else if (string.contains("401 Unauthorized")) {
								feedBackState = "401 UNAUTHORIZED";
							} else {
								feedBackState = "SUCCESSFUL";
								// Correction bytes are forwarded unchanged, first over UDP and
								// then to each listener.
								SendDataToUbloxChip(bs);
								for (IDataListener dataListener : dataListenerList) {
									dataListener.onReceived(bs);
								}
							}
						}
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					// After cancel the socket is closed already, and the fields may hold the next
					// session's streams or none.
					if (_run && null != dos && null != dis) {
						dos.close();
						dis.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void cancel() {
			try {
				// Clears the loop flag so that the IOException caused by closing the socket ends
				// the thread without closing streams again.
				_run = false;
				if (null != mReportGGA2Service) {
					mReportGGA2Service.cancel();
					// Set to null so the next session starts its own GGA thread.
					mReportGGA2Service = null;
				}
				if (null != mSocket) {
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ReportGGA2Service extends Thread {
		/**
		 * Keeps the stream it was built with, even if the outer dos field is later replaced.
		 */
		private DataOutputStream dos = null;
		/**
		 * Despite its name, true means stop: the loop runs while it is false.
		 */
		private boolean _run = false;// 线程停止标志

		private ReportGGA2Service(DataOutputStream dos) {
			this.dos = dos;
		}

		@Override
		public void run() {

			while (!_run) {
				try {
					// Any failure, such as writing to a closed socket, ends the loop through
					// cancel.
					dos.write(ZoomGpsAnalysis.getInstance().getGGAMsg().getBytes());
					Thread.sleep(GGA_TIME);
				} catch (Exception e) {
					cancel();
				}
			}
		}

		// 在外部调用可以是线程停在run()方法中的while循环
		public void cancel() {
			try {
				_run = true;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 添加基站数据接收监听器
	 * 
	 * @param dataListener
	 */
	public void addDataListener(IDataListener dataListener) {
		// Skips listeners already present, so each one is notified once per event.
		if (!dataListenerList.contains(dataListener)) {
			dataListenerList.add(dataListener);
		}
	}

	/**
	 * 移除基站数据接收监听器
	 * 
	 * @param dataListener
	 */
	public void removeDataListener(IDataListener dataListener) {
		if (dataListenerList.contains(dataListener)) {
			dataListenerList.remove(dataListener);
		}
	}

}
