package com.symetia.ceibaii.tab.view

import android.os.Bundle
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseActivity

// Minimal main screen that the login opens; its real content (map, vehicle tree) is a later job.
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
