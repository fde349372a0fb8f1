/*
 * Drives a barcode scan service purely through Android broadcasts. Settings go out as
 * ACTION_SETTING intents, scanning starts and stops with a software scan-key intent, and results
 * come back as ACTION_DATA text plus ACTION_DATA_ALL raw bytes. Three kinds of session share one
 * mutex-guarded state: a blocking single scan, a continuous scan that posts a ReadBarcode event
 * per accepted read, and a collection scan that gathers a target number of reads and then posts
 * ReadBarcodeCollection. Reads made by the hardware trigger outside any session go through a
 * permanent receiver. Each session saves the trigger mode and multi-decode settings from the
 * caches when it starts and sends them back when it ends, and each start refuses to run while
 * another session's flag is set.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.accenture.biz.util.poweruptool.drametix.domain.scan_config.MultiDecodeSettingsCache;
import com.accenture.biz.util.poweruptool.drametix.domain.scan_config.TriggerModeCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.R;

import org.json.JSONArray;

/** <p>スキャンデバイスに対する機能群を提供するクラス。</p> */
public class ScanFunction implements Disposable {

	/** ログ用タグ。 */
	private static final String TAG = "DRAMETIX_DEVICECONTROL";

	// -------------------------------------------------------------------------
	// ScanService action 名
	// -------------------------------------------------------------------------

	/** スキャン結果デコードデータの取得 */
	private static final String ACTION_DATA = "drametix.scanservice.data";
	/** スキャン結果 raw データ (EXTRA_DATABYTE / EXTRA_DATATYPE) の取得 */
	private static final String ACTION_DATA_ALL = "drametix.scanservice.dataall";
	/** バーコード設定コマンド */
	private static final String ACTION_SETTING = "drametix.scanservice.setting";
	/** ハードキー以外で ScanService を操作するソフトウェアトリガー */
	private static final String ACTION_SOFTWARE_SCANKEY = "drametix.scanservice.software_scankey";

	// -------------------------------------------------------------------------
	// ScanService Intent Extra キー
	// -------------------------------------------------------------------------

	/** ScanService Intent Extra キー: raw データ (ACTION_DATA_ALL) */
	private static final String EXTRA_DATABYTE = "databyte";
	/** ScanService Intent Extra キー: シンボル種別 (ACTION_DATA_ALL) */
	private static final String EXTRA_DATATYPE = "datatype";
	/** ScanService Intent Extra キー: デコード済みデータ文字列 (ACTION_DATA) */
	private static final String EXTRA_TEXT = "text";
	/** ACTION_SOFTWARE_SCANKEY Intent Extra キー: スキャン開始 (true) / 停止 (false) */
	private static final String EXTRA_SCAN = "scan";

	// -------------------------------------------------------------------------
	// トリガー / タイムアウト設定コマンド TYPE / NUM
	// -------------------------------------------------------------------------

	private static final int TRIGGER_MODE_CONTINUOUS = 7;
	/**
	 * Trigger mode used only while a single scan is running; DEFAULT_TIMEOUT_MS is the fallback
	 * when a requested timeout is zero, negative or above the 9900 ms limit.
	 */
	private static final int TRIGGER_MODE_PRESS_AND_RELEASE = 12;
	private static final int DEFAULT_TIMEOUT_MS = 9000;
	/**
	 * Length of the window after stopScanBarcode during which onHardwareTriggerData drops hardware
	 * reads, measured on the elapsedRealtime clock.
	 */
	private static final long CONTINUOUS_SCAN_STOP_GRACE_PERIOD_MS = 500L;

	/** TYPE 1 / NUM: Decode Session Timeout (one unit = 100ms). */
	private static final int NUM_DECODE_SESSION_TIMEOUT = 136;
	/** TYPE 4 / NUM: Same Symbol Timeout (ms). */
	private static final int NUM_SAME_SYMBOL_TIMEOUT = 137;
	/** TYPE 1 / NUM: Trigger Mode. */
	private static final int NUM_TRIGGER_MODE = 138;

	/**
	 * Decode Session Timeout is sent in 100 ms units; applyDecodeSessionTimeout accepts requests
	 * of 1 to 9900 ms and sends 1 to 99 units.
	 */
	private static final int DECODE_SESSION_TIMEOUT_UNIT_MS = 100;
	private static final int DECODE_SESSION_TIMEOUT_MIN_UNITS = 1;
	private static final int DECODE_SESSION_TIMEOUT_MAX_UNITS = 99;
	private static final int DECODE_SESSION_TIMEOUT_MAX_MILLI_SECONDS = 9900;
	/**
	 * The continuous same-symbol interval is given in 100 ms units and capped at 99 units, so at
	 * most 9900 ms is ever sent.
	 */
	private static final int SAME_SYMBOL_TIMEOUT_MAX_MS = 9900;
	private static final int SAME_SYMBOL_INTERVAL_MAX_100_MS = 99;

	// -------------------------------------------------------------------------
	// マルチデコード設定コマンド TYPE / NUM
	// -------------------------------------------------------------------------

	/** 拡張フィールド(EXT)値: Multi-Decode (TYPE 1) 用 */
	private static final byte EXT_MULTI_DECODE = 0x03;
	/** 拡張フィールド(EXT)値: Unique Barcode Feature (TYPE 1) 用 */
	private static final byte EXT_UNIQUE_BARCODE_FEATURE = 0x0C;

	/** TYPE 1 / NUM: Unique Barcode Feature. */
	private static final int NUM_UNIQUE_BARCODE_FEATURE = 231;

	/** 複数デコードモードを有効/無効にします。 */
	private static final byte NUM_MULTI_DECODE_MODE = (byte) 0x84;

	/** セット(VALUE) 値: 複数デコードモード ON */
	private static final byte VALUE_MULTI_DECODE_MODE_ENABLE = 0x01;
	/** セット(VALUE) 値: 複数デコードモード OFF */
	private static final byte VALUE_MULTI_DECODE_MODE_DISABLE = 0x00;

	/** デコード数を設定します。 */
	private static final byte NUM_MULTI_DECODE_COUNT = (byte) 0x86;

	/** Full Read を設定します。 */
	private static final byte NUM_MULTI_DECODE_FULL_READ = (byte) 0x85;

	/** セット(VALUE) 値: Full Read 設定 ON */
	private static final byte VALUE_MULTI_DECODE_FULL_READ_ENABLE = 0x01;
	/** セット(VALUE) 値: Full Read 設定 OFF */
	private static final byte VALUE_MULTI_DECODE_FULL_READ_DISABLE = 0x00;

	/** 指定可能なデコード数の最小値 */
	private static final int MULTI_DECODE_COUNT_MIN = 1;
	/** 指定可能なデコード数の最大値 */
	private static final int MULTI_DECODE_COUNT_MAX = 10;

	// -------------------------------------------------------------------------
	// イベント名
	// -------------------------------------------------------------------------

	/** 単発およびハードウェアトリガー読み取り結果イベント。 */
	private static final String EVENT_READ_BARCODE = "ReadBarcode";
	/** 複数回読み取り完了通知イベント。 */
	private static final String EVENT_READ_BARCODE_COLLECTION = "ReadBarcodeCollection";

	// -------------------------------------------------------------------------
	// コレクションモードパラメータ検証用定数
	// -------------------------------------------------------------------------

	/** 複数デコードを使うコレクション Method 値。 */
	private static final int COLLECTION_METHOD_REQUIRED = 3;

	// -------------------------------------------------------------------------
	// コレクションモード : Method コード → トリガーモードマッピング
	// -------------------------------------------------------------------------

	/** コレクション Method コード → ScanService トリガーモードコードのマッピング。 */
	private static final Map<Integer, Integer> COLLECTION_MODE_TRIGGER_TABLE = new HashMap<>();

	static {
		// Methods 0 and 3 both map to the level trigger mode; setCollectionMode additionally turns
		// on multi-decode for 3. A method missing from this table, such as 2, makes
		// setCollectionMode throw with ERROR_BARCODE_002.
		COLLECTION_MODE_TRIGGER_TABLE.put(0, TriggerModeCache.LEVEL);
		COLLECTION_MODE_TRIGGER_TABLE.put(1, TRIGGER_MODE_CONTINUOUS);
		COLLECTION_MODE_TRIGGER_TABLE.put(COLLECTION_METHOD_REQUIRED, TriggerModeCache.LEVEL);
	}

	// -------------------------------------------------------------------------
	// フィールド
	// -------------------------------------------------------------------------

	private final Context mContext;
	/**
	 * Source of the Context and the sink for every posted event.
	 */
	private final ExternalServiceStub mStub;

	/** 複数スレッド共有 state mutex オブジェクト。 */
	private final Object mStateMutex = new Object();

	/** ACTION_DATA のデコード済み文字列を受信するレシーバ。 */
	private final BroadcastReceiver mDecodedDataReceiver;

	/** スキャンセッション外のハードウェアトリガー読み取り結果を受信するレシーバ。 */
	private final BroadcastReceiver mHardwareTriggerReceiver;

	// 連続スキャンフィールド

	/** 連続スキャン中フラグ。mStateMutex で保護。*/
	private boolean mContinuousScanActive = false;

	/** 連続スキャン停止処理中フラグ。 */
	private boolean mContinuousScanStopping = false;

	/** 連続スキャン停止直後のハードウェアデータを一時的に無視する期限。 */
	private long mContinuousScanIgnoreHardwareDataUntilMs = 0L;

	/** 連続モードのバーコードデータを受信する動的レシーバ。 */
	private BroadcastReceiver mContinuousReceiver;

	/** 連続スキャン開始前のトリガーモード設定値。 */
	private int mContinuousScanSavedTriggerMode = TriggerModeCache.LEVEL;

	/** 連続スキャン開始前のマルチデコード設定値保存領域。 */
	private boolean mContinuousScanSavedMultiDecodeEnabled = false;

	/**
	 * Saved count and full-read values are restored together with the enabled flag in
	 * stopScanBarcode.
	 */
	private int mContinuousScanSavedMultiDecodeCount = MultiDecodeSettingsCache.COUNT_DEFAULT;

	private boolean mContinuousScanSavedMultiDecodeFullRead = false;

	/** 単発スキャンセッションアクティブフラグ。mStateMutex で保護。 */
	private boolean mSingleScanActive = false;

	// コレクションモードフィールド

	/** コレクションモード有効フラグ。 */
	private boolean mCollectionModeEnabled = false;

	/** コレクションが完了するためのデコード数ターゲット。 */
	private int mCollectionCodeCount = MultiDecodeSettingsCache.COUNT_DEFAULT;

	/** コレクションセッション中に受信したコード数。mStateMutex で保護。 */
	private int mCollectionReceivedCount = 0;

	/** 単発コレクションスキャンアクティブフラグ。{@link #finishCollection} の重複呼び出しを防ぐ。 */
	private boolean mCollectionScanActive = false;

	// コレクション開始時に直前の状態を保存するフィールド

	/** コレクション開始前のトリガーモード設定値（復元用）。 */
	private int mCollectionScanSavedTriggerMode = TriggerModeCache.LEVEL;

	/** {@link #startScanBarcodeCollection(int, int, int)} 開始時に取得したマルチデコード enabled 値。 */
	private boolean mCollectionScanSavedMultiDecodeEnabled = false;

	/** {@link #startScanBarcodeCollection(int, int, int)} 開始時に取得したマルチデコード count 値。 */
	private int mCollectionScanSavedMultiDecodeCount = MultiDecodeSettingsCache.COUNT_DEFAULT;

	/** {@link #startScanBarcodeCollection(int, int, int)} 開始時に取得したマルチデコード full-read 値。 */
	private boolean mCollectionScanSavedMultiDecodeFullRead = false;

	/** bizに返すための読み取り済みバーコードリスト（コレクションモード用）。mStateMutex で保護。*/
	private final List<BarcodeResult> mCollectionResults = new ArrayList<>();

	/** コレクションモードのバーコードデータを受信する動的レシーバ。 */
	private BroadcastReceiver mCollectionReceiver;

	/** コレクションタイムアウト用のハンドラとタスク。 */
	private Handler mCollectionTimeoutHandler;
	/**
	 * Both the handler and the runnable are cleared in finishCollection, so removeCallbacks only
	 * ever cancels the timeout of the session being finished.
	 */
	private Runnable mCollectionTimeoutRunnable;

	// ACTION_DATA で受信した最新のデコード済み文字列。
	private String mPendingDecodedData;

	// 最後に通知したバーコードの raw バイトと受信時刻 (連続スキャンの重複排除に使う)
	private byte[] mContinuousLastRawData;
	/**
	 * Wall-clock time of the last accepted read, not of the last duplicate seen, so the dedupe
	 * window is always measured from the read that was actually posted.
	 */
	private long mContinuousLastDataAtMs;

	// -------------------------------------------------------------------------
	// コンストラクタ
	// -------------------------------------------------------------------------

	/** ScanFunction を構築します。
	 * <p>スキャンデータ取得用の動的レシーバを登録し、
	 * トリガーモードとマルチデコード設定を初期化します。
	 *
	 * @param stub stub
	 */
	public ScanFunction(final ExternalServiceStub stub) {

		// Every receiver registration and every settings broadcast in this class goes through the
		// Context taken from the stub.
		this.mStub = stub;
		this.mContext = stub.getContext();

		// ACTION_DATA のデコード済み文字列を保持し、次の結果生成時に取り出します。
		this.mDecodedDataReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				// An intent without text is ignored, so a pending string stored earlier is not
				// wiped out.
				final String text = intent.getStringExtra(EXTRA_TEXT);

				if (text == null) {
					return;
				}

				// Only the newest text is kept, and a later broadcast overwrites one not yet
				// consumed. It is written under the mutex because consumeDecodedData reads and
				// clears it from the raw-data receivers.
				synchronized (mStateMutex) {
					mPendingDecodedData = text;
				}
			}
		};

		this.mContext.registerReceiver(this.mDecodedDataReceiver,
				new IntentFilter(ACTION_DATA));

		// スキャンセッション外でのハードウェアボタン読み取り結果を受信します。
		this.mHardwareTriggerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				// All filtering by session state happens in onHardwareTriggerData.
				onHardwareTriggerData(intent);
			}
		};

		// This receiver stays registered during sessions, alongside each session's own receiver
		// for the same action. onHardwareTriggerData returns early while any session flag is set,
		// so during a session only the session receiver acts on a read.
		this.mContext.registerReceiver(this.mHardwareTriggerReceiver,
				new IntentFilter(ACTION_DATA_ALL));

		// Puts the device into a known baseline: level trigger mode, also recorded in
		// TriggerModeCache, with multi-decode and full read off. The two multi-decode commands do
		// not update MultiDecodeSettingsCache.
		setTriggerMode(TriggerModeCache.LEVEL);
		setMultiDecodeMode(false);
		setMultiDecodeFullRead(false);
	}

	// -------------------------------------------------------------------------
	// プロトコル API
	// -------------------------------------------------------------------------

	/** 単一のバーコードスキャンを行います。
	 *
	 * <p>ソフトウェアスキャンキーでスキャンを開始し、デコードデータを受信するか
	 * タイムアウトに達するまで待機します。終了後にスキャンを停止し、
	 * 以前のトリガーモードとマルチデコード設定を復元します。
	 * 連続スキャン中またはコレクションスキャン中は空の配列を返します。
	 *
	 * @param timeout タイムアウト (ms)。
	 *                0 以下または上限超過の場合は {@link #DEFAULT_TIMEOUT_MS} を使用します。
	 * @return デコード結果が 1 件以下の JSON 配列
	 */
	public JSONArray startScanBarcode(final int timeout) {

		// Checking and setting the flag in one lock means two concurrent callers cannot both
		// start; the one that loses gets an empty array at once.
		synchronized (mStateMutex) {

			if (mContinuousScanActive || mCollectionScanActive || mSingleScanActive) {
				return new JSONArray();
			}

			mSingleScanActive = true;
		}

		// 開始前のトリガーモード、複数デコードモード/カウント/フルリードを保存
		final int savedTriggerMode = TriggerModeCache.get();
		// TriggerModeCache is read before setTriggerMode overwrites it. The multi-decode values
		// come from MultiDecodeSettingsCache, which none of the set commands here change, so
		// reading them after the trigger change still gives the pre-scan values.
		setTriggerMode(TRIGGER_MODE_PRESS_AND_RELEASE);
		final boolean savedMultiDecodeEnabled = MultiDecodeSettingsCache.isModeEnabled();
		final int savedMultiDecodeCount = MultiDecodeSettingsCache.getCount();
		final boolean savedMultiDecodeFullRead = MultiDecodeSettingsCache.isFullReadEnabled();

		// 単発スキャン中はマルチデコードを無効にする
		setMultiDecodeMode(false);
		setMultiDecodeFullRead(false);

		// The wait uses the rounded value that was actually sent; for example, a timeout of 250
		// sends 3 units and waits 300 ms.
		final int effectiveTimeoutMs = applyDecodeSessionTimeout(timeout);

		// 受信スレッドから結果を受け渡す
		final AtomicReference<BarcodeResult> resultRef = new AtomicReference<>();
		// The condition starts closed; open() in the receiver wakes the blocked caller before the
		// timeout expires.
		final ConditionVariable dataReceivedCondition = new ConditionVariable();

		final BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				// An empty or missing raw payload is skipped and the wait continues.
				final byte[] rawData = intent.getByteArrayExtra(EXTRA_DATABYTE);

				if ((rawData == null) || (rawData.length == 0)) {
					return;
				}

				// The type is -1 when the extra is absent, and that value is still passed to the
				// mapper.
				final int ussType = intent.getIntExtra(EXTRA_DATATYPE, -1);

				// If a second read arrives before the receiver is unregistered, it overwrites the
				// first, so only the last read is returned.
				resultRef.set(new BarcodeResult(
						UssSymbolIdMapper.toBizType(ussType),
						consumeDecodedData(),
						rawData));

				dataReceivedCondition.open();
			}
		};

		// The receiver is registered before the scan key is sent so that no early read is missed.
		this.mContext.registerReceiver(receiver, new IntentFilter(ACTION_DATA_ALL));

		// The block returns on the first read or after effectiveTimeoutMs. The finally block
		// restores the saved settings even if sending the scan key throws.
		try {
			// ソフトウェアスキャンキーでスキャンを開始します。
			sendSoftwareScanKey(true);

			// デコードデータまたはタイムアウトまで待機します (タイムアウト時は結果なし)。
			dataReceivedCondition.block(effectiveTimeoutMs);

		} finally {

			// スキャンを停止し、開始前の設定を復元します。
			sendSoftwareScanKey(false);
			// The receiver is removed after the key is released; a read delivered in between can
			// still replace the result.
			this.mContext.unregisterReceiver(receiver);
			setTriggerMode(savedTriggerMode);
			restoreMultiDecodeSettings(
					savedMultiDecodeEnabled,
					savedMultiDecodeCount,
					savedMultiDecodeFullRead);

			// The flag is cleared only after every setting has been restored, so no other session
			// can start in the middle of the restore.
			synchronized (mStateMutex) {
				mSingleScanActive = false;
			}
		}

		// 結果を JSON 配列形式に変換して返す
		final JSONArray result = new JSONArray();
		final BarcodeResult barcode = resultRef.get();
		// After a timeout with no read, the array is empty.
		if (barcode != null) {
			result.put(barcode.toJSON());
		}
		return result;
	}

	/** 連続スキャンモードを開始します。
	 *
	 * <ul>
	 *   <li>トリガーモードを連続 (7) に設定します。</li>
	 *   <li>マルチデコードを無効にします。</li>
	 *   <li>Same Symbol Timeout を設定し、Unique Barcode Feature を無効にします。</li>
	 *   <li>ACTION_DATA_ALL レシーバを登録し、重複を排除して {@link #EVENT_READ_BARCODE} を通知します。</li>
	 *   <li>ソフトウェアスキャンキーでスキャンを開始します。</li>
	 * </ul>
	 * 既に他のスキャンが動作中の場合は何もしません。
	 *
	 * @param intervalMs 同一シンボル間隔 (100ms 単位、最大 99)。
	 *                  0 以下の場合は同一データを常に無視します。
	 */
	public void startScanBarcodeContinuous(final int intervalMs) {

		// 同一シンボル間隔 (100ms 単位) を上限で制限
		final int rangeMs = Math.min(intervalMs, SAME_SYMBOL_INTERVAL_MAX_100_MS);

		// Unlike startScanBarcode, the whole setup, including every settings broadcast, runs while
		// holding the mutex. rangeMs is already capped, so 150 becomes 99, while a negative value
		// such as -3 passes through unchanged.
		synchronized (mStateMutex) {
			if (mContinuousScanActive || mSingleScanActive || mCollectionScanActive) {
				return;
			}
			mContinuousScanActive = true;
			// Clears the stopping flag and any grace deadline left over from an earlier
			// stopScanBarcode.
			mContinuousScanStopping = false;
			mContinuousScanIgnoreHardwareDataUntilMs = 0L;
			// Mirrors the active flag into ContinuousScanStateCache; stopScanBarcode sets it back
			// to false.
			ContinuousScanStateCache.setActive(true);

			// 停止時に復元するため、開始前の設定を保存します。
			mContinuousScanSavedTriggerMode = TriggerModeCache.get();
			setTriggerMode(TRIGGER_MODE_CONTINUOUS);
			mContinuousScanSavedMultiDecodeEnabled = MultiDecodeSettingsCache.isModeEnabled();
			mContinuousScanSavedMultiDecodeCount = MultiDecodeSettingsCache.getCount();
			mContinuousScanSavedMultiDecodeFullRead = MultiDecodeSettingsCache.isFullReadEnabled();

			// 連続モード設定: 複数デコードなし
			setMultiDecodeMode(false);
			setMultiDecodeFullRead(false);

			// Same symbol timeout 設定、Unique Barcode Feature 無効
			applySameSymbolTimeout(rangeMs);
			// Same Symbol Timeout takes 100 ms units: a rangeMs of 5 sends 500 ms, and zero or a
			// negative value sends 0.
			disableUniqueBarcodeFeature();

			// 重複排除状態初期化
			mContinuousLastRawData = null;
			mContinuousLastDataAtMs  = 0;

			// 0 以下: 同一データを常に無視 / それ以外: 間隔内の同一データを無視
			final boolean dedupeAllDuplicates = (rangeMs <= 0);
			// For example, a rangeMs of 5 gives a 500 ms window, while -3 drops every repeat of
			// the previous read.
			final int dedupeWindowMs = dedupeAllDuplicates ? 0 : (rangeMs * 100);

			mContinuousReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {

					final byte[] rawData = intent.getByteArrayExtra(EXTRA_DATABYTE);

					if ((rawData == null) || (rawData.length == 0)) {
						return;
					}

					final long now = System.currentTimeMillis();
					// Reads are compared by content, and only against the immediately previous
					// accepted read, so the sequence A, B, A posts all three.
					final boolean isSameData = (mContinuousLastRawData != null)
							&& Arrays.equals(mContinuousLastRawData, rawData);

					if (isSameData) {
						if (dedupeAllDuplicates) {
							// 同一データは常に破棄
							return;
						}
						// 間隔内の同一データは破棄
						if (now < mContinuousLastDataAtMs + dedupeWindowMs) {
							return;
						}
					}

					// The reference is updated only for a read that is posted.
					mContinuousLastRawData = rawData;
					mContinuousLastDataAtMs  = now;

					final int ussType = intent.getIntExtra(EXTRA_DATATYPE, -1);
					final BarcodeResult barcode = new BarcodeResult(
							UssSymbolIdMapper.toBizType(ussType),
							consumeDecodedData(),
							rawData);

					// Each posted ReadBarcode event carries the JSON text of a single result.
					mStub.postEvent(new EventInfo(
							EVENT_READ_BARCODE,
							barcode.toJSON().toString()));
				}
			};

			// The receiver is registered inside the lock and before the scan key is sent.
			this.mContext.registerReceiver(mContinuousReceiver,
					new IntentFilter(ACTION_DATA_ALL));

			// ソフトウェアスキャンキーでスキャンを開始します。
			sendSoftwareScanKey(true);
		}
	}

	/** スキャンを停止します。
	 *
	 * <p>連続スキャン中の場合はソフトウェアスキャンキーを OFF にし、レシーバを登録解除して
	 * 開始前のトリガーモード/マルチデコード設定を復元します。
	 * 連続スキャン中でない場合はコレクションスキャンを終了します。
	 */
	public void stopScanBarcode() {

		final boolean wasActive;

		synchronized (mStateMutex) {
			// The stopping flag is set under the lock before teardown begins, so
			// onHardwareTriggerData keeps ignoring reads until the state is fully reset.
			wasActive = mContinuousScanActive;
			if (wasActive) {
				// 停止処理中のハードウェアデータを無視させる
				mContinuousScanStopping = true;
			}
		}

		// The scan key is sent outside the lock. When no continuous scan is active,
		// finishCollection(false) ends a collection scan without an event, and it returns at once
		// if none is running.
		if (wasActive) {
			sendSoftwareScanKey(false);

			synchronized (mStateMutex) {
				if (mContinuousReceiver != null) {
					mContext.unregisterReceiver(mContinuousReceiver);
					mContinuousReceiver = null;
				}

				// 開始前の設定値を復元します。
				setTriggerMode(mContinuousScanSavedTriggerMode);
				restoreMultiDecodeSettings(
						mContinuousScanSavedMultiDecodeEnabled,
						mContinuousScanSavedMultiDecodeCount,
						mContinuousScanSavedMultiDecodeFullRead);

				mContinuousScanActive = false;
				mContinuousScanStopping = false;
				// A stop at elapsed time 10000 drops hardware reads until 10500. This uses the
				// same clock as onHardwareTriggerData.
				mContinuousScanIgnoreHardwareDataUntilMs =
						SystemClock.elapsedRealtime() + CONTINUOUS_SCAN_STOP_GRACE_PERIOD_MS;
				ContinuousScanStateCache.setActive(false);
			}
		} else {
			// 連続スキャン中でなければコレクションスキャンを終了 (イベント通知なし)
			finishCollection(false);
		}
	}

	/** 複数回読み取りモード（コレクションモード）を設定します。
	 *
	 * <p>{@code mode} に対応するトリガーモードを設定します。
	 * {@code mode} が 3 の場合はマルチデコードを有効にし、{@code codeCount} をデコード数に設定します。
	 * 連続スキャン中またはコレクションスキャン中は何もしません。
	 *
	 * @param mode Method 値 (0, 1, 3)
	 * @param codeCount mode = 3 の場合のデコード数 (1 ~ 10)
	 * @throws IllegalArgumentException mode または codeCount が不正な場合
	 */
	public void setCollectionMode(final int mode, final int codeCount) {

		// Only a continuous or collection scan blocks this call; a single scan in progress does
		// not, and in that case the call returns silently.
		synchronized (mStateMutex) {
			if (mContinuousScanActive || mCollectionScanActive) {
				return;
			}
		}

		// マッピングからトリガーモードを取得し、同時に mode の有効性をチェックします。
		final Integer triggerModeCode = COLLECTION_MODE_TRIGGER_TABLE.get(Integer.valueOf(mode));

		// Any method not in the table, such as 2 or -1, throws before anything is sent.
		if (triggerModeCode == null) {
			throw new IllegalArgumentException(this.mContext.getString(R.string.ERROR_BARCODE_002));
		}

		final boolean needMultiDecode = (mode == COLLECTION_METHOD_REQUIRED);

		// codeCount is validated only for method 3. For methods 0 and 1 any value is accepted and
		// stored in mCollectionCodeCount.
		if (needMultiDecode && ((codeCount < MULTI_DECODE_COUNT_MIN) || (codeCount > MULTI_DECODE_COUNT_MAX))) {
			throw new IllegalArgumentException(this.mContext.getString(R.string.ERROR_BARCODE_003));
		}

		// For methods 0 and 1 multi-decode is turned off, and the count and full-read commands are
		// not sent.
		setTriggerMode(triggerModeCode.intValue());
		setMultiDecodeMode(needMultiDecode);
		if (needMultiDecode) {
			setMultiDecodeCount(codeCount);
			setMultiDecodeFullRead(true);
		}
		// Unlike the session starts, this records the new multi-decode state in
		// MultiDecodeSettingsCache, so later sessions save and restore it. For methods 0 and 1 the
		// cached count and full-read values are kept as they were.
		MultiDecodeSettingsCache.set(
				needMultiDecode,
				needMultiDecode ? codeCount : MultiDecodeSettingsCache.getCount(),
				needMultiDecode ? true : MultiDecodeSettingsCache.isFullReadEnabled());

		// コレクション状態の更新
		synchronized (mStateMutex) {
			// Set to true only for method 3. It sends hardware reads in onHardwareTriggerData into
			// collection results, so after setCollectionMode(3, 2) every two hardware reads post
			// ReadBarcodeCollection.
			mCollectionModeEnabled = needMultiDecode;
			mCollectionCodeCount = codeCount;
			mCollectionReceivedCount = 0;
			if (needMultiDecode) {
				// For methods 0 and 1 earlier results are kept, and getBarcodeCollection still
				// returns them.
				mCollectionResults.clear();
			}
		}
	}

	/** 単発コレクションスキャンを開始します。
	 *
	 * <ol>
	 * <li>開始前のトリガーモード/マルチデコード設定を保存します。</li>
	 * <li>トリガーモードを 0 に設定し、マルチデコード (デコード数、Full Read) を有効にします。</li>
	 * <li>ACTION_DATA_ALL のレシーバを登録します。</li>
	 * <li>タイムアウトを設定します。</li>
	 * <li>ソフトウェアスキャンキーでスキャンを開始します。</li>
	 * </ol>
	 *
	 * <p>デコード数に達すると {@link #EVENT_READ_BARCODE_COLLECTION} を通知して終了します。
	 * バーコードリストは {@link #getBarcodeCollection()} で取得します。
	 *
	 * @param mode            Method (3 のみ)
	 * @param collectionCode  デコード数ターゲット (1 ~ 10)
	 * @param timeout 収集タイムアウト (ms)。
	 *                0 以下または上限超過の場合は {@link #DEFAULT_TIMEOUT_MS} を使用します。
	 * @throws IllegalArgumentException mode が 3 以外、または collectionCode が範囲外の場合
	 */
	public void startScanBarcodeCollection(final int mode, final int collectionCode, final int timeout) {

		// Both checks run before any state changes, so an invalid call leaves everything as it
		// was.
		if (mode != COLLECTION_METHOD_REQUIRED) {
			throw new IllegalArgumentException(this.mContext.getString(R.string.ERROR_BARCODE_004));
		}

		if ((collectionCode < MULTI_DECODE_COUNT_MIN) || (collectionCode > MULTI_DECODE_COUNT_MAX)) {
			throw new IllegalArgumentException(this.mContext.getString(R.string.ERROR_BARCODE_003));
		}

		// The settings are saved under the same lock that sets the active flag, so
		// finishCollection always sees a complete saved snapshot.
		synchronized (mStateMutex) {
			if (mContinuousScanActive || mCollectionScanActive || mSingleScanActive) {
				return;
			}
			mCollectionScanActive = true;
			CollectionScanStateCache.setActive(true);
			mCollectionModeEnabled = true;
			mCollectionCodeCount = collectionCode;
			mCollectionReceivedCount = 0;
			mCollectionResults.clear();
			mCollectionScanSavedTriggerMode = TriggerModeCache.get();
			mCollectionScanSavedMultiDecodeEnabled = MultiDecodeSettingsCache.isModeEnabled();
			mCollectionScanSavedMultiDecodeCount = MultiDecodeSettingsCache.getCount();
			mCollectionScanSavedMultiDecodeFullRead = MultiDecodeSettingsCache.isFullReadEnabled();
		}

		// トリガーモード 0 + 複数デコードモード + Full Read を設定します。
		setTriggerMode(TriggerModeCache.LEVEL);
		setMultiDecodeMode(true);
		setMultiDecodeCount(collectionCode);
		setMultiDecodeFullRead(true);

		// 読み取り結果を蓄積するレシーバを登録します
		final BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				final byte[] rawData = intent.getByteArrayExtra(EXTRA_DATABYTE);

				if ((rawData == null) || (rawData.length == 0)) {
					return;
				}

				final int ussType = intent.getIntExtra(EXTRA_DATATYPE, -1);
				final BarcodeResult barcode = new BarcodeResult(
						UssSymbolIdMapper.toBizType(ussType),
						consumeDecodedData(),
						rawData);

				final boolean collectionComplete;

				synchronized (mStateMutex) {
					// Results are cleared only at the first read of a new batch, so a finished
					// batch stays readable through getBarcodeCollection until the next read
					// arrives.
					if (mCollectionReceivedCount == 0) {
						mCollectionResults.clear();
					}
					mCollectionResults.add(barcode);
					mCollectionReceivedCount++;

					// With a target of 3, the third read completes the batch and resets the
					// counter to 0.
					collectionComplete = (mCollectionReceivedCount >= mCollectionCodeCount);
					if (collectionComplete) {
						mCollectionReceivedCount = 0;
					}
				}

				// Called after the mutex is released. finishCollection's active check makes any
				// later timeout or stop call a no-op.
				if (collectionComplete) {
					finishCollection(true);
				}
			}
		};

		// The receiver is stored before it is registered, so finishCollection can always find it
		// and unregister it.
		synchronized (mStateMutex) {
			mCollectionReceiver = receiver;
		}
		this.mContext.registerReceiver(receiver, new IntentFilter(ACTION_DATA_ALL));

		// The same rounded value is sent as the Decode Session Timeout and used for the delay; for
		// example, a timeout of 0 gives 9000 ms.
		final int effectiveTimeoutMs = applyDecodeSessionTimeout(timeout);

		// タイムアウト処理を設定します。
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				finishCollection(false);
			}
		};
		// The handler and runnable are stored so that finishCollection can cancel this timeout.
		synchronized (mStateMutex) {
			mCollectionTimeoutHandler = handler;
			mCollectionTimeoutRunnable = runnable;
		}
		handler.postDelayed(runnable, effectiveTimeoutMs);

		// ソフトウェアスキャンキーでスキャンを開始します。
		sendSoftwareScanKey(true);
	}

	/** コレクションスキャンを終了します。
	 *
	 * <ol>
	 * <li>コレクションスキャン中でなければ何もしません。</li>
	 * <li>タイムアウトを解除します。</li>
	 * <li>ソフトウェアスキャンキーを OFF にします。</li>
	 * <li>レシーバを登録解除します。</li>
	 * <li>保存済みのマルチデコード設定、トリガーモードを復元します。</li>
	 * <li>postEvent が true の場合は {@link #EVENT_READ_BARCODE_COLLECTION} を通知します。</li>
	 * </ol>
	 *
	 * @param postEvent true: 完了イベントを通知 / false: 通知なし（停止 or タイムアウト）
	 */
	private void finishCollection(final boolean postEvent) {

		final BroadcastReceiver receiverToUnregister;
		final Handler handler;
		final Runnable runnable;
		final int savedTriggerMode;
		final boolean savedMultiDecodeEnabled;
		final int savedMultiDecodeCount;
		final boolean savedMultiDecodeFullRead;

		// All state is taken and cleared in one lock, so when completion, timeout, stopScanBarcode
		// or dispose race, only the first caller proceeds.
		synchronized (mStateMutex) {

			if (!mCollectionScanActive) {
				return; // 既に終了済み
			}

			mCollectionScanActive = false;
			CollectionScanStateCache.setActive(false);

			receiverToUnregister = mCollectionReceiver;
			mCollectionReceiver = null;
			handler = mCollectionTimeoutHandler;
			runnable = mCollectionTimeoutRunnable;
			mCollectionTimeoutHandler = null;
			mCollectionTimeoutRunnable = null;
			savedTriggerMode = mCollectionScanSavedTriggerMode;
			savedMultiDecodeEnabled = mCollectionScanSavedMultiDecodeEnabled;
			savedMultiDecodeCount = mCollectionScanSavedMultiDecodeCount;
			savedMultiDecodeFullRead = mCollectionScanSavedMultiDecodeFullRead;
			// After the session, collection mode follows the saved multi-decode state. If
			// setCollectionMode(3, n) was in effect before, hardware collection resumes with the
			// saved count.
			mCollectionModeEnabled = savedMultiDecodeEnabled;
			mCollectionCodeCount = savedMultiDecodeCount;
			mCollectionReceivedCount = 0;
		}

		// Cancels the pending timeout; when this call comes from the timeout runnable itself, the
		// removal has no effect.
		if ((handler != null) && (runnable != null)) {
			handler.removeCallbacks(runnable);
		}
		// The key-off is sent even when the session ended by reaching its count.
		sendSoftwareScanKey(false);

		if (receiverToUnregister != null) {
			this.mContext.unregisterReceiver(receiverToUnregister);
		}

		// The restore order is the reverse of the start: multi-decode first, then the trigger
		// mode.
		restoreMultiDecodeSettings(
				savedMultiDecodeEnabled,
				savedMultiDecodeCount,
				savedMultiDecodeFullRead);
		setTriggerMode(savedTriggerMode);

		if (postEvent) {
			// The event carries no payload; callers fetch the reads with getBarcodeCollection.
			this.mStub.postEvent(new EventInfo(EVENT_READ_BARCODE_COLLECTION));
		}
	}

	/** コレクションで読み取り済みのバーコードリストを返します。
	 *
	 * @return バーコードの JSON 配列。読み取りがない場合は空の配列
	 */
	public JSONArray getBarcodeCollection() {

		final JSONArray result = new JSONArray();

		// The list is converted under the mutex so that a receiver adding a result cannot change
		// it during iteration. It is empty before the first read of any batch.
		synchronized (mStateMutex) {
			for (BarcodeResult barcode : mCollectionResults) {
				result.put(barcode.toJSON());
			}
		}
		return result;
	}

	// -------------------------------------------------------------------------
	// プライベート ヘルパ
	// -------------------------------------------------------------------------

	/** スキャンセッション外のハードウェアトリガー読み取り結果を処理します。
	 *
	 * <p>コレクションモードでない場合は {@link #EVENT_READ_BARCODE} を通知し、
	 * コレクションモードの場合は結果を蓄積してデコード数に達した時点で
	 * {@link #EVENT_READ_BARCODE_COLLECTION} を通知します。
	 *
	 * @param intent ACTION_DATA_ALL の intent
	 */
	private void onHardwareTriggerData(final Intent intent) {

		synchronized (mStateMutex) {
			// A deadline of 0, the initial value, is never in the future, so no grace window
			// applies until the first continuous stop.
			final long nowMs = SystemClock.elapsedRealtime();
			final boolean inHardwareKeyGraceWindow =
					nowMs < mContinuousScanIgnoreHardwareDataUntilMs;

			// 他のスキャンセッション中、または連続スキャン停止直後は無視します。
			if (mContinuousScanActive || mContinuousScanStopping || inHardwareKeyGraceWindow
					|| mSingleScanActive || mCollectionScanActive) {
				return;
			}
		}

		final byte[] rawData = intent.getByteArrayExtra(EXTRA_DATABYTE);

		// An empty or missing raw payload is ignored, and the pending text is not consumed.
		if ((rawData == null) || (rawData.length == 0)) {
			return;
		}

		final int ussType = intent.getIntExtra(EXTRA_DATATYPE, -1);
		final BarcodeResult barcode = new BarcodeResult(
				UssSymbolIdMapper.toBizType(ussType),
				consumeDecodedData(),
				rawData);

		final boolean shouldEmitReadEvent;
		final boolean shouldEmitCollectionEvent;

		synchronized (mStateMutex) {
			// Each read either posts ReadBarcode or is added to the collection, never both.
			shouldEmitReadEvent = !mCollectionModeEnabled;
			if (mCollectionModeEnabled) {
				// Same batch clearing as the collection receiver. The target comes from
				// setCollectionMode or from the value restored by finishCollection.
				if (mCollectionReceivedCount == 0) {
					mCollectionResults.clear();
				}
				mCollectionResults.add(barcode);
				mCollectionReceivedCount++;

				// With a target of 2, the second read resets the counter and triggers
				// ReadBarcodeCollection.
				if (mCollectionReceivedCount >= mCollectionCodeCount) {
					// 次のコレクションに備えてカウントをリセット
					mCollectionReceivedCount = 0;
					shouldEmitCollectionEvent = true;
				} else {
					shouldEmitCollectionEvent = false;
				}
			} else {
				shouldEmitCollectionEvent = false;
			}
		}

		// Events are posted after the mutex is released.
		if (shouldEmitReadEvent) {
			mStub.postEvent(new EventInfo(
					EVENT_READ_BARCODE,
					barcode.toJSON().toString()));
		}

		if (shouldEmitCollectionEvent) {
			this.mStub.postEvent(new EventInfo(EVENT_READ_BARCODE_COLLECTION));
		}
	}

	// -------------------------------------------------------------------------
	// ScanService コントロールコマンド
	// -------------------------------------------------------------------------

	/** 複数デコードモードを設定します。
	 *
	 * @param enable true の場合は有効 / false の場合は無効にします。
	 */
	private void setMultiDecodeMode(final boolean enable) {

		// The multi-decode commands share this extended header (EXTEND true with EXT_MULTI_DECODE)
		// and differ only in NUM and the byte VALUE.
		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", true);
		intent.putExtra("EXT", EXT_MULTI_DECODE);
		intent.putExtra("NUM", NUM_MULTI_DECODE_MODE);
		intent.putExtra("VALUE", (enable ? VALUE_MULTI_DECODE_MODE_ENABLE : VALUE_MULTI_DECODE_MODE_DISABLE));
		this.mContext.sendBroadcast(intent);
	}

	/** 複数デコードのデコード数を設定します。
	 *
	 * @param count デコード数 (1 ~ 10)
	 */
	private void setMultiDecodeCount(final int count) {

		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", true);
		intent.putExtra("EXT", EXT_MULTI_DECODE);
		intent.putExtra("NUM", NUM_MULTI_DECODE_COUNT);
		// The count is sent as one byte; every caller first checks it is within 1 to 10.
		intent.putExtra("VALUE", (byte) (count));
		this.mContext.sendBroadcast(intent);
	}

	/** 複数デコードの Full Read を設定します。
	 *
	 * @param enable true の場合は有効 / false の場合は無効にします。
	 */
	private void setMultiDecodeFullRead(final boolean enable) {

		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", true);
		intent.putExtra("EXT", EXT_MULTI_DECODE);
		intent.putExtra("NUM", NUM_MULTI_DECODE_FULL_READ);
		intent.putExtra("VALUE", (enable ? VALUE_MULTI_DECODE_FULL_READ_ENABLE : VALUE_MULTI_DECODE_FULL_READ_DISABLE));
		this.mContext.sendBroadcast(intent);
	}

	/** 保存済みのマルチデコード設定を復元します。
	 *
	 * @param enable 複数デコードモード
	 * @param count デコード数 (enable が true の場合のみ設定)
	 * @param fullRead Full Read
	 */
	private void restoreMultiDecodeSettings(final boolean enable, final int count, final boolean fullRead) {

		// The count is sent only when enabling, while full read is always sent.
		setMultiDecodeMode(enable);

		if (enable) {
			setMultiDecodeCount(count);
		}

		setMultiDecodeFullRead(fullRead);
	}

	/** Same Symbol Timeout を設定します。
	 *
	 * @param intervalMs 間隔 (100ms 単位)。送信値は ms に換算し 0 ~ 9900 に制限します。
	 */
	private void applySameSymbolTimeout(final int intervalMs) {

		// For example, 5 sends 500, 120 is capped at 9900, and zero or a negative value sends 0.
		// VALUE goes out as an int here, unlike the byte values in the other commands.
		final int clamped = Math.max(0, Math.min(SAME_SYMBOL_TIMEOUT_MAX_MS, intervalMs > 0 ? intervalMs * 100 : 0));

		// Type 4 / NUM 137 / EXTEND=false
		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 4);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", false);
		intent.putExtra("EXT", (byte) 0x00);
		intent.putExtra("NUM", (byte) NUM_SAME_SYMBOL_TIMEOUT);
		intent.putExtra("VALUE", clamped);
		this.mContext.sendBroadcast(intent);
	}

	/** Unique Barcode Feature を無効にします。 */
	private void disableUniqueBarcodeFeature() {

		// A VALUE of 0 under the unique-barcode EXT turns the feature off.
		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", true);
		intent.putExtra("EXT", EXT_UNIQUE_BARCODE_FEATURE);
		intent.putExtra("NUM", (byte) NUM_UNIQUE_BARCODE_FEATURE);
		intent.putExtra("VALUE", (byte) 0);
		this.mContext.sendBroadcast(intent);
	}

	/** ソフトウェアスキャンキーでスキャンを開始/停止します。
	 *
	 * @param start true: スキャン開始 / false: スキャン停止
	 */
	private void sendSoftwareScanKey(final boolean start) {

		// The broadcast carries only the start or stop flag.
		final Intent intent = new Intent(ACTION_SOFTWARE_SCANKEY);
		intent.putExtra(EXTRA_SCAN, start);
		this.mContext.sendBroadcast(intent);
	}

	/** 保持中のデコード済み文字列を取り出してクリアします。
	 *
	 * @return デコード済み文字列。未受信の場合は空文字列
	 */
	private String consumeDecodedData() {

		// Clearing the text after it is read keeps one decoded string from being attached to two
		// reads; callers get an empty string when nothing is pending.
		synchronized (mStateMutex) {
			final String text = mPendingDecodedData;
			mPendingDecodedData = null;
			return (text != null) ? text : "";
		}
	}

	/** トリガーモードを設定し、{@link TriggerModeCache} に記録します。
	 *
	 * @param modeCode トリガーモード (0, 7: 連続, 12: press and release)
	 */
	private void setTriggerMode(final int modeCode) {

		// The command is sent first and then recorded in the cache, so TriggerModeCache.get()
		// returns the last mode sent, which is the value the sessions save for restoring.
		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", false);
		intent.putExtra("EXT", (byte) 0x00);
		intent.putExtra("NUM", (byte) NUM_TRIGGER_MODE);
		intent.putExtra("VALUE", (byte) modeCode);
		this.mContext.sendBroadcast(intent);

		TriggerModeCache.set(modeCode);
	}

	/** Decode Session Timeout を設定し、実際に設定したタイムアウト (ms) を返します。
	 * タイムアウトは 100ms 単位に切り上げ、最大 99 単位に制限します。
	 */
	private int applyDecodeSessionTimeout(final int timeoutMs) {

		// For example, 0 becomes 9000 and stays 9000 ms, 9900 becomes 99 units, and 9901 falls
		// back to 9000.
		final int requestedTimeoutMs = (timeoutMs <= 0 || timeoutMs > DECODE_SESSION_TIMEOUT_MAX_MILLI_SECONDS)
				? DEFAULT_TIMEOUT_MS
				: timeoutMs;
		// Adding 99 before the integer division rounds up: 250 gives 349 / 100, which is 3 units.
		final int roundedTimeoutMs = requestedTimeoutMs + (DECODE_SESSION_TIMEOUT_UNIT_MS - 1);
		// The clamp keeps the value within 1 to 99 units; for accepted requests the rounding
		// already lands in that range.
		final int decodeTimeoutUnits = Math.min(
				DECODE_SESSION_TIMEOUT_MAX_UNITS,
				Math.max(DECODE_SESSION_TIMEOUT_MIN_UNITS, roundedTimeoutMs / DECODE_SESSION_TIMEOUT_UNIT_MS));

		final Intent intent = new Intent(ACTION_SETTING);
		intent.putExtra("TYPE", 1);
		intent.putExtra("INDEX", 2);
		intent.putExtra("EXTEND", false);
		intent.putExtra("EXT", (byte) 0x00);
		intent.putExtra("NUM", (byte) NUM_DECODE_SESSION_TIMEOUT);
		intent.putExtra("VALUE", (byte) decodeTimeoutUnits);
		this.mContext.sendBroadcast(intent);

		// The returned value can exceed the request by up to 99 ms, and callers use it as their
		// actual wait.
		return decodeTimeoutUnits * DECODE_SESSION_TIMEOUT_UNIT_MS;
	}

	// -------------------------------------------------------------------------
	// Disposable
	// -------------------------------------------------------------------------

	/** 登録済みのレシーバを解放します。 */
	@Override
	public void dispose() {

		// Unregisters the two permanent receivers, then ends any collection scan (a no-op if none
		// is running), then removes the continuous receiver if one is registered.
		Log.i(TAG, "ScanFunction disposing");
		this.mContext.unregisterReceiver(this.mDecodedDataReceiver);
		this.mContext.unregisterReceiver(this.mHardwareTriggerReceiver);
		finishCollection(false);

		synchronized (mStateMutex) {
			if (mContinuousReceiver != null) {
				this.mContext.unregisterReceiver(mContinuousReceiver);
				mContinuousReceiver = null;
			}
		}
	}
}
