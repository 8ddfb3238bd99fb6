package com.bellatix.sayatel.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's ViewModel; HomeFragment obtains it and keeps no state in it.
 */
public class HomeViewModel extends ViewModel {
}
