package com.galriren.newsnow.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.galriren.newsnow.Country;

import java.util.ArrayList;

/**
 * Keeps the countries list of the navigation drawer across configuration changes.
 */
public class ViewModelCountries extends ViewModel {
    /**
     * Survives rotation, but not the process being killed.
     */
    public MutableLiveData<ArrayList<Country>> countries = new MutableLiveData<>();
}
