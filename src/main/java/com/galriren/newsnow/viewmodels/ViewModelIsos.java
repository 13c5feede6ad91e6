package com.galriren.newsnow.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * Keeps the device's country code and the code of the country being shown across configuration
 * changes.
 */
public class ViewModelIsos extends ViewModel {
    /**
     * Kept apart because the country shown can differ from the device's own.
     */
    public MutableLiveData<String> iso_country = new MutableLiveData<>();
    public MutableLiveData<String> loading_iso = new MutableLiveData<>();
}
