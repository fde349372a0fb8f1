/*
 * Runs a bound service that creates an ExternalServiceStub on bind and registers itself as the
 * stub's handshake listener. When a client completes the handshake, it first sends setup
 * broadcasts to the scan service and then fills the stub's function store with the general device
 * functions and the scanner, scan-config, key, notification and system facades. On unbind the stub
 * is disposed and dropped. The field mStub is shared by all three callbacks, so onHandshaking
 * depends on onBind having already stored a stub.
 */
package com.accenture.biz.util.poweruptool.drametix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.accenture.biz.util.poweruptool.drametix.domain.barcode.BarcodeFacade;
import com.accenture.biz.util.poweruptool.drametix.domain.key.KeyFacade;
import com.accenture.biz.util.poweruptool.drametix.domain.notification.NotificationFacade;
import com.accenture.biz.util.poweruptool.drametix.domain.scan_config.ScanConfigFacade;
import com.accenture.biz.util.poweruptool.drametix.domain.system.SystemFacade;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.OnHandshakingListener;
import jp.co.galmemex.biz.util.poweruptool.functions.android.NetworkFunction;
import jp.co.galmemex.biz.util.poweruptool.functions.android.PowerFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VersionInfoFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.WifiFunctions;

/**
 * Bound service exposing the Drametix device functions.
*/
public class MainService extends Service implements OnHandshakingListener {
	/** log tag. */
	public static final String TAG = "DRAMETIX_DEVICECONTROL";

	/** the reusable external service stub. */
	private ExternalServiceStub mStub;

	/** {@inheritDoc} */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// A fresh stub is built on every bind and replaces any earlier reference; passing this as
		// listener is what routes the handshake back to onHandshaking on this instance.
		mStub = new ExternalServiceStub.Builder(this)
				.setServiceName(MainService.class.getName())
				.setOnHandshakingListener(this).build();
		return mStub;
	}

	/** {@inheritDoc} */
	@Override
	public void onHandshaking() {
		Log.i(TAG, "onHandshaking");
		// The scan service setup broadcasts go out before any function object is added to the
		// store.
		initUss();
		// Base Function
		mStub.getFunctionStore()
				.add(new VersionInfoFunctions(this))
				.add(new PowerFunctions(this))
				.add(new SoundFunctions(this))
				.add(new VibrateFunctions(this))
				.add(new WifiFunctions(this))
				.add(new NetworkFunction(this));

		// Drametix Specific Facade
		mStub.getFunctionStore()
				.add(new BarcodeFacade(mStub))
				.add(new ScanConfigFacade(this))
				.add(new KeyFacade(this))
                .add(new NotificationFacade(this))
                .add(new SystemFacade(this));
	}

	private void initUss() {
    	// The start broadcast comes first, and this thread then blocks for 500 ms before the
    	// setting broadcasts are sent.
    	sendBroadcast(new Intent("drametix.scanservice.start"));
    	try{
    		Thread.sleep(500);
    	}catch(InterruptedException e){
    		// The interrupt flag is restored so code further up this thread can still see it;
    		// setup continues with a shorter wait.
    		Thread.currentThread().interrupt();
    	}

    	Intent scan2KeyIntent = new Intent("drametix.scanservice.scan2key_setting");
	    scan2KeyIntent.putExtra("scan2key", false);
	    sendBroadcast(scan2KeyIntent);

	    Intent settingIntent = new Intent("drametix.scanservice.setting");
	    // The byte casts on the extras below select the byte overload of putExtra, so those values
	    // are stored as byte extras rather than int extras.
	    settingIntent.putExtra("TYPE", 1);//Input parameter type--> int
	    settingIntent.putExtra("INDEX", 2);//Input parameter index --> int
	    settingIntent.putExtra("EXTEND", false);//Input parameter is Symbology setting --> true;  else --> false
	    settingIntent.putExtra("EXT", (byte)0x00);//Input parameter SymbSet (byte)
	    settingIntent.putExtra("NUM", (byte)0x5E);//Input parameter SymbID (byte)
	    settingIntent.putExtra("VALUE", (byte)0x00);//Input parameter value (byte)
	    sendBroadcast(settingIntent);
    }

	/** {@inheritDoc} */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Guards against an unbind with no stored stub; nulling the field keeps the disposed stub
		// from being reused.
		if (mStub != null) {
			mStub.dispose();
			mStub = null;
		}
		// Returning false tells Android not to call onRebind for later clients.
		return false;
	}
}
