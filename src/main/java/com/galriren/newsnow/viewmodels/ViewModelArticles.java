package com.galriren.newsnow.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the loaded feed list across configuration changes. It starts with no value, which marks a
 * fresh start.
 */
public class ViewModelArticles extends ViewModel {
    /**
     * Each list entry holds one row's fields keyed by name.
     */
    public MutableLiveData<ArrayList<HashMap<String, Object>>> articles = new MutableLiveData<>();
}
