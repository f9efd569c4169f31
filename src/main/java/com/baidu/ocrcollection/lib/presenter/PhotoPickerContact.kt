/*
 * Photo-picking contract: the view supplies its Activity, loading and toast display, and the
 * presenter receives the selected photo paths.
 */
package com.baidu.ocrcollection.lib.presenter

import android.app.Activity

import com.baidu.ocrcollection.lib.utils.SimpleCallBack

interface PhotoPickerContact {

    interface IPhotoPickerView {
        val activity: Activity

        fun showLoading(callBack: SimpleCallBack<Boolean>)
        fun hideLoading()
        fun showToast(strId: Int)
    }

    interface IPhotoPickPresenter {
        fun updatePhotoPaths(selectList: List<String>)
    }
}
