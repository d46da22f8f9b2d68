/*
 * Fetches danmaku for a video from an HTTP server, turns them into an XML stream or DanmakuInfo
 * lists, posts new ones, and draws them on a danmaku view. getDanmakuByServer blocks on getJson
 * and then parseJson, which writes the XML, records the first entry in preNewdanmaku and reports
 * through GetDanmakuListener. getNewDanmakuAndShow polls on a Timer; each run keeps only entries
 * ahead of preNewdanmaku, shows those due at the current playback second and queues the rest in
 * notshows for the main-thread handler. Entries this client posted are kept in DanmakuTempMyself
 * and matched away so they are not drawn twice. setSendDanmaku must run before showDanmaku or
 * sendDanmakuToServer, which read the copied fields.
 */
package com.easefun.polyvsdk.danmaku;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easefun.polyvsdk.ijk.IjkVideoView;

import de.f_2;

import dg.d_2;

import dh.c_2;
import dh.e_2;

import dj.a_2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类已经废弃
 */
@Deprecated
public class DanmakuManager implements DanmakuException {

	private static final String TAG = "DanmakuManager";

	private c_2 mContext;
	/**
	 * These six fields are copied from sendDanmaku by setSendDanmaku; showDanmaku overwrites
	 * fontSize, fontColor and fontMode in place when it normalizes them.
	 */
	private String vid;
	private String msg;
	private String time;
	private int fontSize;
	private int fontColor;
	private String fontMode;
	private static final int SHOWNEWDANMAKU = 0;
	private SendDanmakuListener sendDanmakuListener;
	private IjkVideoView videoView;
	/**
	 * Reset to false at the start of each poll fetch; set true once the first parsed entry has
	 * been recorded as preNewdanmaku.
	 */
	private boolean isget;
	/**
	 * Marker for the newest entry already handled; getDanmakuList stops reading a fetched array
	 * when it reaches an entry equal to this one.
	 */
	private DanmakuInfo preNewdanmaku;
	/**
	 * Set only by parseJson, to the first entry it reads while isget is false.
	 */
	private DanmakuInfo serPreNewDanmaku;
	private GetDanmakuListener getDanmakuListener;

	/**
	 * Safe to call before any polling has started, because timer is checked for null; removing
	 * queued messages stops the handler's one-second recheck chain.
	 */
	public void release() {
		DanmakuTempMyself.clearTempDanmaku();
		if (timer != null)
			timer.cancel();
		handler.removeMessages(SHOWNEWDANMAKU);
	}

	public DanmakuInfo getSerPreNewDanmaku() {
		return serPreNewDanmaku;
	}

	private DanmakuInfo sendDanmaku;

	/**
	 * Throws NullPointerException on a null argument, since it reads its getters directly.
	 */
	public void setSendDanmaku(DanmakuInfo sendDanmaku) {
		this.sendDanmaku = sendDanmaku;
		this.vid = sendDanmaku.getVid();
		this.msg = sendDanmaku.getMsg();
		this.time = sendDanmaku.getTime();
		this.fontSize = sendDanmaku.getFontSize();
		this.fontMode = sendDanmaku.getFontMode();
		this.fontColor = sendDanmaku.getFontColor();
	}

	/**
	 * Stays false until a poll run sees every argument non-null; until then each run returns
	 * without fetching.
	 */
	private boolean isset;
	/** Shows what the server sends, so that the danmaku set to send stays this manager's own. */
	private DanmakuManager display;
	private a_2 mParser;
	private f_2 mDanmakuView;
	private Timer timer;
	private TimerTask timerTask;
	private List<DanmakuInfo> getDanmakus;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Runs on the thread that created the handler and walks the entries queued by the
			// timer thread.
			for (int i = 0; i < notshows.size(); i++) {
				// Due now, or passed while the player skipped ahead.
				if (Integer.parseInt(notshows.get(i).getTime()) <= videoView.getCurrentPosition() / 1000) {
					// A sent entry still holding "1" as its timestamp takes the queued entry's
					// timestamp first, so compareTo can match it. The loop ends with ishandleshow
					// false on a match, where that sent copy is removed and the queued entry
					// dropped, and true when nothing matched.
					if (DanmakuTempMyself.getTempDanmaku().size() != 0) {
						for (DanmakuInfo sent : DanmakuTempMyself.getTempDanmaku()) {
							if (sent.getTimestamp().equals("1")) {
								sent.setTimestamp(notshows.get(i).getTimestamp());
							}
							if (notshows.get(i).compareTo(sent) == 0) {
								DanmakuTempMyself.removeTempDanmaku(sent);
								notshows.remove(i);
								ishandleshow = false;
								break;
							} else {
								ishandleshow = true;
							}
						}
						if (ishandleshow) {
							showReceived(notshows.get(i));
							notshows.remove(i);
						}
					} else {
						showReceived(notshows.get(i));
						notshows.remove(i);
					}
					// The next one has moved up into this place.
					i--;
				}
			}
			// While entries are still waiting, the same check runs again in 1000 ms.
			if (notshows.size() == 0) {
				handler.removeMessages(SHOWNEWDANMAKU);
			} else {
				handler.sendEmptyMessageDelayed(SHOWNEWDANMAKU, 1000);
			}
		};
	};
	private List<DanmakuInfo> notshows;
	private boolean isshow;
	/**
	 * Delay in milliseconds before the first poll run.
	 */
	private static final int DELAYTIME = 5000;
	private boolean ishandleshow;

	/** Shows a danmaku from the server as showDanmaku does, on the display manager. */
	private void showReceived(DanmakuInfo received) {
		// Both the timer thread and the handler call this, so the lock keeps one setSendDanmaku
		// and showDanmaku pair from interleaving with another on the shared display manager.
		synchronized (display) {
			display.setSendDanmaku(received);
			display.showDanmaku(mDanmakuView, mParser, mContext, false, true);
		}
	}

	private void callFail(int errorType) {
		if (sendDanmakuListener != null) {
			sendDanmakuListener.fail(errorType);
		}
	}

	private void callSuccess() {
		if (sendDanmakuListener != null) {
			sendDanmakuListener.success();
		}
	}

	public void setSendDanmakuListener(SendDanmakuListener sendDanmakuListener) {
		this.sendDanmakuListener = sendDanmakuListener;
	}

	public void setGetDanmakuListener(GetDanmakuListener getDanmakuListener) {
		this.getDanmakuListener = getDanmakuListener;
	}

	private void callFail_get(int errorType) {
		if (getDanmakuListener != null) {
			getDanmakuListener.fail(errorType);
		}
	}

	private void callSuccess_get(int limit, List<DanmakuInfo> danmakus) {
		if (getDanmakuListener != null) {
			getDanmakuListener.success(limit, danmakus);
		}
	}

	/**
	 * The arguments are captured by the TimerTask, and time is the poll period in milliseconds.
	 * Calling again cancels the old timer, replaces display and starts a fresh notshows list.
	 */
	public void getNewDanmakuAndShow(final String vid, int limit, int time,
			f_2 mDanmakuView, a_2 mParser, c_2 mContext,
			IjkVideoView videoView) {
		// A new poll replaces the one before.
		if (timer != null)
			timer.cancel();
		display = new DanmakuManager();
		// A daemon timer, so it does not keep the process alive on its own.
		timer = new Timer(true);
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (isset == false) {
					if (vid == null || mDanmakuView == null || mParser == null || mContext == null || videoView == null) {
						return;
					}
					DanmakuManager.this.mDanmakuView = mDanmakuView;
					DanmakuManager.this.mParser = mParser;
					DanmakuManager.this.mContext = mContext;
					DanmakuManager.this.videoView = videoView;
					isset = !isset;
				}
				// Blocks this timer thread until the HTTP request finishes; a null result means
				// nothing new or a failed fetch.
				List<DanmakuInfo> result = getNewDanmaku(vid, limit);
				if (result != null) {
					for (DanmakuInfo temp : result) {
						// Only entries whose second equals the current playback second are drawn
						// now. Any other entry, earlier or later, is queued, and the handler draws
						// earlier ones on its next pass because it tests with <=.
						if (Integer.parseInt(temp.getTime()) == videoView.getCurrentPosition() / 1000) {
							// With no entries of our own pending, nothing needs matching and the
							// entry is drawn directly.
							if (DanmakuTempMyself.getTempDanmaku().size() == 0) {
								showReceived(temp);
								continue;
							}
							// 跳过自己发送过的弹幕
							for (DanmakuInfo sent : DanmakuTempMyself.getTempDanmaku()) {
								if (sent.getTimestamp().equals("1")) {
									sent.setTimestamp(temp.getTimestamp());
								}
								if (temp.compareTo(sent) == 0) {
									DanmakuTempMyself.removeTempDanmaku(sent);
									isshow = false;
									break;
								} else {
									isshow = true;
								}
							}
							if (isshow) {
								showReceived(temp);
							}
						} else {
							notshows.add(temp);
							handler.sendEmptyMessage(SHOWNEWDANMAKU);
						}
					}
				}
			}
		};
		// Filled by the timer's thread, emptied on the main thread.
		notshows = Collections.synchronizedList(new ArrayList<DanmakuInfo>());
		// First run after 5000 ms, then every time ms; Timer.schedule throws
		// IllegalArgumentException when the period is zero or negative.
		timer.schedule(timerTask, DELAYTIME, time);
	}

	public void getNewDanmakuAndShow(String vid, int time,
			f_2 mDanmakuView, a_2 mParser, c_2 mContext,
			IjkVideoView videoView) {
		// Passes a limit of 0.
		getNewDanmakuAndShow(vid, 0, time, mDanmakuView, mParser, mContext, videoView);
	}

	/**
	 * isfirst is true only until some fetch has set preNewdanmaku, including a parseJson call from
	 * getDanmakuByServer.
	 */
	private List<DanmakuInfo> getNewDanmaku(String vid, int limit) {
		isget = false;
		if (preNewdanmaku != null) {
			return getDanmakuList(getJson(vid, limit), vid, false);
		}
		return getDanmakuList(getJson(vid, limit), vid, true);
	}

	/**
	 * A null stream gives a parser whose parse returns a new e_2. Otherwise the stream is read by
	 * the loader and its data is loaded into a BiliDanmukuParser; an IllegalDataException is only
	 * printed and loading goes on.
	 */
	public a_2 getBaseDanmakuParser(InputStream stream) {
		a_2 parser;
		if (stream == null) {
			parser = new a_2() {
				@Override
				protected e_2 parse() {
					return new e_2();
				}
			};
		} else {
			master.flame.danmaku.danmaku.loader.a_2 loader = df.c_2.a(df.c_2.a);
			try {
				loader.a(stream);
			} catch (IllegalDataException e) {
				e.printStackTrace();
			}
			parser = new BiliDanmukuParser();
			parser.load(loader.a());
		}
		return parser;
	}

	/**
	 * Returns quietly when there is no entry or the message is blank. A fontSize other than 16, 18
	 * or 24 becomes 18.
	 */
	public void showDanmaku(f_2 mDanmakuView, a_2 mParser, c_2 mContext, boolean isonline, boolean isConvertFontMode) {
		if (sendDanmaku == null || msg == null || msg.trim().equals(""))
			return;
		if (! (fontSize == 16 || fontSize == 18 || fontSize == 24) ) {
			fontSize = 18;
		}
		if (! ( (fontColor | 0xff000000) <= 0xffffffff && (fontColor | 0xff000000) >= 0xff000000) ) {
			fontColor = 0xffffffff;
		}
		// With conversion on, fontMode must be numeric, as getDanmakuList stores it, or parseInt
		// throws NumberFormatException; codes 1, 4 and 5 become roll, bottom and top, and any
		// other number is left unchanged.
		if (isConvertFontMode) {
			switch (Integer.parseInt(fontMode)) {
			case 1:
				this.fontMode = "roll";
				break;
			case 4:
				this.fontMode = "bottom";
				break;
			case 5:
				this.fontMode = "top";
				break;
			default:
				break;
			}
		} else {
			// Without conversion, a missing or unknown name falls back to roll.
			if (fontMode == null || ! (fontMode.equals("top") || fontMode.equals("bottom") || fontMode.equals("roll"))) {
				fontMode = "roll";
			}
		}
		if (mDanmakuView != null && mParser != null && mContext != null) {
			d_2 d = mContext.u.a(DanmakuTool.fontModeToCanResolve(fontMode));
			d.l = 0;
			d.k = 0;
			if (isonline) {
				d.i = 0xff00ff00;
			} else {
				d.i = 0;
			}
			showBaseDanmaku(mDanmakuView, mParser, d);
		} else {
			Log.e(TAG, "mDanmakuView或mParser或mContext为null");
		}
	}

	/**
	 * Treats fontMode as a name rather than a numeric code.
	 */
	public void showDanmaku(f_2 mDanmakuView, a_2 mParser, c_2 mContext) {
		showDanmaku(mDanmakuView, mParser, mContext, true, false);
	}

	private void showBaseDanmaku(f_2 mDanmakuView, a_2 mParser, d_2 d) {
		// A real newline wins. Otherwise the two-character text \n splits lines, and an escaped
		// \\n stays as the literal text \n.
		if (msg.contains("\n")) {
			d.c = msg.split("\n");
		} else if (msg.contains("\\n")) {
			if (msg.contains("\\\\n")) {
				// 转义过的 \\n 先换成 //n，拆分后再还原为文字 \n，不当作换行
				String preStr = msg;
				char[] charArray =  msg.toCharArray();
				while (true) {
					int index = preStr.indexOf("\\\\n");
					if (index == -1) {
						break;
					}
					preStr = preStr.substring(index + 3);
					int length = preStr.length();
					for (int i = 1; i <= msg.length() - length; i++) {
						preStr = "0" + preStr;
					}
					charArray[index++] = '/';
					charArray[index++] = '/';
					charArray[index] = 'n';
				}
				String middleStr = new String(charArray);
				if (middleStr.contains("\\n")) {
					String[] strs = middleStr.split("\\\\n");
					for (int i = 0; i < strs.length; i++) {
						if (strs[i].contains("//n")) {
							strs[i] = strs[i].replace("//n", "\\n");
						}
					}
					d.c = strs;
				} else {
					d.b = middleStr.replace("//n", "\\n");
				}
			} else {
				d.c = msg.split("\\\\n");
			}
		} else {
			d.b = msg;
		}
		d.w = false;
		d.m = 1;
		d.d(mDanmakuView.getCurrentTime() + 200);
		d.j = fontSize * (mParser.getDisplayer().g() - 0.6f);
		d.e = fontColor;
		if (fontColor == 0xff000000) {
			d.h = 0xffffffff;
		} else {
			d.h = 0xff000000;
		}
		mDanmakuView.a(d);
	}

	/**
	 * Runs the GET on a single-thread executor and waits on it, so the caller blocks up to the
	 * timeouts. The result is null on a URL or I/O error, "" when the first line is missing or two
	 * characters or fewer such as [], " " for a non-200 status, and otherwise that first line.
	 * Only the first line is read, so the JSON must fit on one line.
	 */
	private String getJson(final String vid, final int toplimit) {
		ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
		Future<String> submit = singleThreadExecutor.submit(new Callable<String>() {
			@Override
			public String call() {
				StringBuilder params = new StringBuilder();
				String result;
				HttpURLConnection conn = null;
				try {
					params.append("?vid=")
							.append(URLEncoder.encode(vid, "UTF-8"));
					conn = (HttpURLConnection) new URL("http://go.danmaku.example/admin/printjson.php" + params.toString()).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						result = new BufferedReader(new InputStreamReader(conn
								.getInputStream())).readLine();
						if (result == null || result.length() <= 2) {
							result = "";
						}
					} else {
						result = " ";
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result = null;
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				return result;
			}
		});
		String result = null;
		try {
			// An interrupt or execution failure leaves null, which callers treat as a network
			// failure.
			result = submit.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		} finally {
			// Shut down after each call so the pool's thread does not linger.
			if (singleThreadExecutor != null)
				singleThreadExecutor.shutdown();
		}
		return result;
	}

	public InputStream getDanmakuByServer(String vid, int limit) {
		return parseJson(getJson(vid, limit), vid, limit);
	}

	public InputStream getDanmakuByServer(String vid) {
		return getDanmakuByServer(vid, 0);
	}

	/**
	 * Example: a first fetch of [C,B,A] sets preNewdanmaku to C and returns all three. A later
	 * [E,D,C,B,A] returns [E,D] and moves the marker to E. Fetching [E,…] again hits the marker at
	 * once and returns null. Sentinel strings and any JSONException also give null.
	 */
	private List<DanmakuInfo> getDanmakuList(String json, String vid, boolean isfirst) {
		if (json == null || json.equals("") || json.equals(" ")) {
			return null;
		}
		List<DanmakuInfo> danmakus = new ArrayList<DanmakuInfo>();
		try {
			JSONArray danmakusList = new JSONArray(json);
			for (int i = 0; i < danmakusList.length(); i++) {
				JSONObject danmaku = (JSONObject) danmakusList.opt(i);
				String motherTime = danmaku.getString("time");
				String motherFontMode = danmaku.getString("fontMode");
				String motherFontSize = danmaku.getString("fontSize");
				String motherFontColor = danmaku.getString("fontColor");
				String motherMsg = danmaku.getString("msg");
				String motherTimestamp = danmaku.getString("timestamp");
				String time = DanmakuTool.timeToSecond(motherTime);
				String fontMode = "" + DanmakuTool.fontModeToCanResolve(motherFontMode);
				String fontColor = DanmakuTool.fontColorToCanResolve(motherFontColor);
				DanmakuInfo tempDanmaku = new DanmakuInfo(vid, motherMsg, time, Integer.parseInt(motherFontSize), fontMode, Integer.parseInt(fontColor), motherTimestamp, "1", "1");
				if (isget == false && isfirst) {
					preNewdanmaku = tempDanmaku;
					isget = !isget;
				} else {
					if (tempDanmaku.compareTo(preNewdanmaku) == 0) {
						if (danmakus.size() == 0) {
							return null;
						} else {
							break;
						}
					}
				}
				danmakus.add(tempDanmaku);
			}
			if (isfirst == false && danmakus.size() > 0) {
				preNewdanmaku = danmakus.get(0);
			}
		} catch (JSONException e) {
			danmakus = null;
			e.printStackTrace();
		}
		return danmakus;
	}

	/**
	 * Maps getJson's sentinels to error codes: null to NETWORK_EXCEPTION, "" to VIDEO_NOT_DANMAKU
	 * and " " to RESPONSE_FAIL.
	 */
	private InputStream parseJson(String json, String vid, int limit) {
		if (json == null) {
			callFail_get(NETWORK_EXCEPTION);
			return null;
		}
		if (json.equals("")) {
			callFail_get(VIDEO_NOT_DANMAKU);
			return null;
		}
		if (json.equals(" ")) {
			callFail_get(RESPONSE_FAIL);
			return null;
		}
		Log.i(TAG, json);
		DanmakuXmlSerializer xml = new DanmakuXmlSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			xml.setOutput(os, "utf-8");
			xml.startDocument("utf-8", true);
			xml.startTag(null, "i")
					.startTag(null, "chatserver")
					.text("www.danmaku.example")
					.endTag(null, "chatserver")
					.startTag(null, "chatid")
					.text("123456")
					.endTag(null, "chatid")
					.startTag(null, "mission")
					.text("0")
					.endTag(null, "mission")
					.startTag(null, "maxlimit")
					.text(limit + "")
					.endTag(null, "maxlimit")
					.startTag(null, "source")
					.text("k-v")
					.endTag(null, "source");
			JSONArray danmakusList = new JSONArray(json);
			// A positive limit caps the entries written, so 50 entries with limit 20 write 20; 0
			// writes all.
			int length = limit > 0 && danmakusList.length() > limit ? limit : danmakusList.length();
			getDanmakus = new ArrayList<DanmakuInfo>();
			for (int i = 0; i < length; i++) {
				JSONObject danmaku = (JSONObject) danmakusList.opt(i);
				String motherTime = danmaku.getString("time");
				String motherFontMode = danmaku.getString("fontMode");
				String motherFontSize = danmaku.getString("fontSize");
				String motherFontColor = danmaku.getString("fontColor");
				String motherMsg = danmaku.getString("msg");
				String motherTimestamp = danmaku.getString("timestamp");
				String time = DanmakuTool.timeToSecond(motherTime);
				String fontMode = "" + DanmakuTool.fontModeToCanResolve(motherFontMode);
				String fontColor = DanmakuTool.fontColorToCanResolve(motherFontColor);
				DanmakuInfo tempDanmaku = new DanmakuInfo(vid, motherMsg, time, Integer.parseInt(motherFontSize), fontMode, Integer.parseInt(fontColor), motherTimestamp, "1", "1");
				getDanmakus.add(tempDanmaku);
				if (isget == false) {
					preNewdanmaku = tempDanmaku;
					serPreNewDanmaku = tempDanmaku;
					isget = !isget;
				}
				// The p attribute holds the entry's toString and the element text its message.
				xml.startTag(null, "d")
						.attribute(null, "p", tempDanmaku.toString())
						.text(motherMsg)
						.endTag(null, "d");
			}
			xml.endTag(null, "i");
			xml.endDocument();
			Log.i(TAG, os.toString());
			// Reversed after the XML is written, so the listener gets the entries in reverse
			// server order while the stream keeps server order. The count passed is the full array
			// length, not the capped one.
			Collections.reverse(getDanmakus);
			callSuccess_get(danmakusList.length(), getDanmakus);
			return new ByteArrayInputStream(os.toByteArray());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any JSON or serializer exception, including a missing key in getString.
		callFail_get(RESPONSE_FAIL);
		return null;
	}

	/**
	 * Validates on the caller's thread and reports failures synchronously. time must look like
	 * 00:01:30, with two digits for hours and minutes and seconds from 00 to 59.
	 */
	public void sendDanmakuToServer() {
		if (sendDanmaku == null) {
			callFail(DANMAKUINFO_IS_NULL);
			return;
		}
		if (vid == null || vid.equals("") || msg == null || msg.trim().equals("")
				|| ! time.matches("[0-9][0-9]:[0-5][0-9]:[0-5][0-9]")) {
			callFail(VID_OR_MSG_OR_TIME_ERROR);
			return;
		}
		// The request runs on a new thread, so listener callbacks arrive on that thread, not the
		// caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				PrintWriter pw = null;
				StringBuilder params = new StringBuilder();
				try {
					params.append("vid=")
							.append(URLEncoder.encode(vid, "UTF-8"))
							.append("&msg=")
							.append(URLEncoder.encode(msg, "UTF-8"))
							.append("&time=")
							.append(time);
					// Applies the same fallbacks showDanmaku uses, but only to the request; the
					// fields keep their values.
					if (! (fontSize == 16 || fontSize == 18 || fontSize == 24) ) {
						params.append("&fontSize=")
								.append(18);
					} else {
						params.append("&fontSize=")
								.append(fontSize);
					}
					if (fontMode == null || ! (fontMode.equals("top") || fontMode.equals("bottom") || fontMode.equals("roll"))) {
						params.append("&fontMode=")
								.append("roll");
					} else {
						params.append("&fontMode=")
								.append(fontMode);
					}
					if (! ( (fontColor | 0xff000000) <= 0xffffffff && (fontColor | 0xff000000) >= 0xff000000) ) {
						params.append("&fontColor=")
								.append(DanmakuTool.fontColorToRGB(0xffffffff));
					} else {
						params.append("&fontColor=")
								.append(DanmakuTool.fontColorToRGB(fontColor));
					}
					conn = (HttpURLConnection) new URL("http://go.danmaku.example/admin/add.php").openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(30000);
					pw = new PrintWriter(conn.getOutputStream());
					pw.print(params.toString());
					pw.flush();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The entry is stored and success reported before the reply is read, so a
						// reply without ts still counts as success. Its ts becomes the timestamp
						// of DanmakuTempMyself.getLastDanmaku().
						DanmakuTempMyself.addTempDanmaku(sendDanmaku);
						callSuccess();
						String responseBody = new BufferedReader(new InputStreamReader(conn
								.getInputStream())).readLine();
						String responseTime = new JSONObject(responseBody).getString("ts");
						DanmakuTempMyself.getLastDanmaku().setTimestamp(responseTime);
					} else {
						callFail(RESPONSE_FAIL);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					callFail(NETWORK_EXCEPTION);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
					if (pw != null)
						pw.close();
				}
			}
		}).start();
	}

	/**
	 * Callbacks from sendDanmakuToServer's worker thread, or from the calling thread for
	 * validation failures.
	 */
	public interface SendDanmakuListener {
		void success();
		void fail(int errorType);
	}

	/**
	 * On success, limit is the number of entries the server returned, not the capped count.
	 */
	public interface GetDanmakuListener {
		void success(int limit, List<DanmakuInfo> danmakus);
		void fail(int errorType);
	}

}
