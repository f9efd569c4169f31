/*
 * Base fragment that logs each lifecycle step from onStart to onStop under the concrete subclass's
 * name.
 */
package com.baidu.ocrcollection.lib.fragment

import androidx.fragment.app.Fragment
import com.baidu.crop.utils.LogUtil

open class BaseFragment : Fragment() {
    protected var TAG:String = BaseFragment::class.java.simpleName

    override fun onStart() {
        super.onStart()
        // TAG becomes the runtime class name here, so anything logged before the first onStart
        // uses BaseFragment's name.
        TAG = javaClass.simpleName
        LogUtil.d(TAG,"onStart: ")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG,"onResume: ")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d(TAG,"onPause: ")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d(TAG,"onStop: ")
    }
}
