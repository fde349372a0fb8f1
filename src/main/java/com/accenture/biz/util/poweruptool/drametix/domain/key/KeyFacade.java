package com.accenture.biz.util.poweruptool.drametix.domain.key;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
* This class is a facade class for key mapping functions.
*/
public class KeyFacade implements Disposable {
    /** KeyEvent mapping module. */
    private final KeyMappingFunction mKeyMappingFunction;

    /**
     * Default constructor.
     * @param context the activity context.
     */
    public KeyFacade(final Context context){
        // Building this enables key mapping on the device right away, and throws if the enable
        // call reports an error.
        mKeyMappingFunction = new KeyMappingFunction(context);
    }

    /**
     * assign a key function mapped by USS interface.
     * @param keyCode
     * @param functionCode
     */
    @Invocable
    public void setUserDefineKey(final int keyCode, final int functionCode){
        // functionCode 0 resets the key instead of assigning 0. A key code missing from the table
        // throws IllegalArgumentException.
        mKeyMappingFunction.setUserDefineKey(keyCode, functionCode);
    }

    /**
     * get key mapped function code assigned, by USS interface
     * @param keyCode
     * @return function code
     */
    @Invocable
    public int getUserDefineKey(final int keyCode){
        // Throws if the key code is not in the table or if no function code is stored for it.
        return mKeyMappingFunction.getUserDefineKey(keyCode);
    }

    /** {@inheritDoc}. */
    @Override
    public void dispose(){
        mKeyMappingFunction.dispose();
    }
}
