package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalInt;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

import org.json.JSONArray;

/**
* This class is a facade class for Drametix Barcode scanner.
*/
public class BarcodeFacade implements Disposable {
    /** scan function. */
    private final ScanFunction mScanFunction;

    /** Default constructor. */
    public BarcodeFacade(ExternalServiceStub stub){
        // Every invocable method delegates to this single instance, so scan state is shared by all
        // calls made through this facade.
        mScanFunction = new ScanFunction(stub);
    }

     /**
     * start scanning barcode.
     * @param timeoutSec [sec]
     * @return result(JSONArray)
     */
    @Invocable
    public JSONArray startScanBarcode(final int timeoutSec){
        return mScanFunction.startScanBarcode(timeoutSec);
    }

    /** start continuous scanning barcode.
     * @param timeoutSec [sec]
     */
    @Invocable
    public void startScanBarcodeContinuous(final int timeoutSec){
        mScanFunction.startScanBarcodeContinuous(timeoutSec);
    }

    /** stop continuous scan. */
    @Invocable
    public void stopScanBarcode(){
        mScanFunction.stopScanBarcode();
    }

    /** set collection scan mode.
     * @param mode collection mode
     * @param delay delay
     */
    @Invocable
    public void setCollectionMode(final int mode, @OptionalInt(2) final int delay){
        // When the caller omits delay, it is filled with 2.
        mScanFunction.setCollectionMode(mode, delay);
    }

    /** start collection scanning barcode.
     * @param timeoutSec [sec]
     * @param timeOutDuration [sec]
     * @param type barcode type
     */
    @Invocable
    public void startScanBarcodeCollection(final int timeoutSec, final int timeOutDuration, @OptionalInt(0) final int type){
        // When the caller omits type, it is filled with 0.
        mScanFunction.startScanBarcodeCollection(timeoutSec, timeOutDuration, type);
    }

    /** get collection list.
     * @return result(JSONArray)
     */
    @Invocable
    public JSONArray getBarcodeCollection(){
        return mScanFunction.getBarcodeCollection();
    }

    /** {@inheritDoc}. */
    @Override
    public void dispose() {
        // The scan function is the only resource held, so disposing it is all that is needed.
        mScanFunction.dispose();
    }
}
