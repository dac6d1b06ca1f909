/*
 * Holds the current login response as LiveData that every BaseAppCompatActivity observes. Both
 * setters also store the value in innerData.
 */
package com.ixleto.thunderacc.cache;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ixleto.thunderacc.network.response.TrojanLoginResponse;

public class TrojanDataHolder extends MutableLiveData<TrojanLoginResponse> {

    private TrojanLoginResponse innerData;

    @Override
    public void observe(LifecycleOwner owner, Observer<? super TrojanLoginResponse> observer) {
        super.observe(owner, observer);
    }

    @Override
    public void postValue(TrojanLoginResponse value) {
        // postValue may be called off the main thread; innerData changes at once, while getValue
        // shows the new value only after the main thread dispatches it.
        innerData = value;
        super.postValue(value);
    }

    @Override
    public void setValue(TrojanLoginResponse value) {
        innerData = value;
        super.setValue(value);
    }

    @Override
    public TrojanLoginResponse getValue() {
        return super.getValue();
    }
}
