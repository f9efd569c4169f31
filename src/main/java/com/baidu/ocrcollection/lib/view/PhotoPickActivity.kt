/*
 * Shows the device's photo albums in a drop-down and the selected album's photos in a three-column
 * grid, so the user can pick several photos. onCreate seeds the selection from AppCache, works out
 * the cap, builds the grid and the album popup, then checks storage permission before any album
 * query starts. The album cursor arrives in onAlbumLoad, which picks the stored album index and
 * starts a fresh media collection whose cursor feeds the grid adapter. Picking another album in
 * the popup follows the same path through popSelect. Confirm hands selectedPhotos to the
 * presenter, which calls back into showLoading, hideLoading and showToast.
 */
package com.baidu.ocrcollection.lib.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.adapter.PhotoCursorAdapter
import com.baidu.ocrcollection.lib.adapter.PopAlbumsAdapter
import com.baidu.ocrcollection.lib.fragment.LoadingDialog
import com.baidu.ocrcollection.lib.photoloader.Album
import com.baidu.ocrcollection.lib.photoloader.AlbumCollection
import com.baidu.ocrcollection.lib.photoloader.AlbumMediaCollection
import com.baidu.ocrcollection.lib.presenter.PhotoPickerContact
import com.baidu.ocrcollection.lib.presenter.PhotoPickerPresenter
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.PermissionChecker
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.SystemUtil
import com.baidu.ocrcollection.lib.utils.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class PhotoPickActivity : BaseActivity(), PhotoPickerContact.IPhotoPickerView, AlbumCollection.AlbumCallbacks {
    private val TAG = PhotoPickActivity::class.java.simpleName
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnConfirm: Button
    private lateinit var tvSelectPicCount: TextView
    private lateinit var tvTitle: TextView
    private var listPopupWindow: ListPopupWindow? = null
    private var popAdapter: PopAlbumsAdapter? = null
    private var popAlbumCollection: AlbumCollection = AlbumCollection()
    private var photoCollection: AlbumMediaCollection = AlbumMediaCollection()
    private var currentDirectoryIndex: Int = 0
    private lateinit var photoGridAdapter: PhotoCursorAdapter
    /**
     * Default cap, replaced in onCreate before the adapter reads it.
     */
    private var maxCount = 9
    private var selectedPhotos: ArrayList<String> = arrayListOf()
    private lateinit var presenter: PhotoPickerPresenter
    private lateinit var mGlideRequestManager: RequestManager
    var loading: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_ocr_photo_pick)
        this.mGlideRequestManager = Glide.with(this)
        presenter = PhotoPickerPresenter(this)
        selectedPhotos.addAll(AppCache.getInstance().photosPaths)
        // Retry mode caps selection at 1; otherwise, for example, photoSum 9, imageInfoList of 5
        // and photosPaths of 2 give 9 - 5 + 2 = 6.
        maxCount =
            if (AppCache.getInstance().isRetryMode) 1 else (
            AppCache.getInstance().photoSum
                    - AppCache.getInstance().imageInfoList.size
                    + AppCache.getInstance().photosPaths.size)
        // On devices SystemUtil reports as older than Android 7, the presenter's maxCompressSize
        // is lowered to 1.
        if (SystemUtil.isLowThanAndroid7()) {
            presenter.maxCompressSize = 1
        }
        initView()
        // Restored before checkPermission so that the saved album index is already set when
        // onAlbumLoad moves the cursor to getCurrentSelection.
        popAlbumCollection.onRestoreInstanceState(savedInstanceState)
        checkPermission()
    }

    private fun initView() {
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        btnConfirm = findViewById<View>(R.id.btn_confirm) as Button
        tvSelectPicCount = findViewById<View>(R.id.tv_select_pic_count) as TextView
        tvTitle = findViewById<View>(R.id.tv_select_title) as TextView

        // Vertical staggered grid with 3 columns
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.setHasFixedSize(true)

        // The adapter gets selectedPhotos, already holding the AppCache paths, and the cap
        // computed in onCreate.
        photoGridAdapter = PhotoCursorAdapter(selectedPhotos)
        photoGridAdapter.setMaxSize(maxCount)
        photoGridAdapter.setListener(object : PhotoCursorAdapter.ItemClickListener {
            // A size above maxCount only shows the over-limit toast and leaves the counter as it
            // was; with maxCount 6, size 7 toasts and size 6 shows 6/6.
            override fun updateSize(size: Int) {
                if (size > maxCount) {
                    ToastUtil.showToast(applicationContext,
                        getString(R.string._tool_over_max_count_tips, maxCount))
                } else {
                    updateSelectSum(size)
                }
            }
        })
        recyclerView.adapter = photoGridAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Starts without a cursor; onAlbumLoad swaps in the album cursor and onAlbumReset clears
        // it.
        popAdapter = PopAlbumsAdapter(this, null, false)
        listPopupWindow = ListPopupWindow(this)
        listPopupWindow?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            anchorView = tvTitle
            setAdapter(popAdapter)
            isModal = true
            setDropDownGravity(Gravity.BOTTOM)
        }

        listPopupWindow?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                popSelect(position)
            }
        })
        tvTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the title toggles the popup; before showing, the height is recomputed
                // from the current album count, and nothing is shown once the activity is
                // finishing.
                if (listPopupWindow!!.isShowing)
                    listPopupWindow!!.dismiss()
                else if (!isFinishing) {
                    adjustHeight()
                    listPopupWindow!!.show()
                }
            }
        })

        findViewById<ImageView>(R.id.iv_back).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<Button>(R.id.btn_cancel).apply {
            setOnClickListener {
                if (ClickUtil.isFastClick()) return@setOnClickListener
                // Only cancel empties the selection before closing; back and the back icon just
                // finish.
                selectedPhotos.clear()
                finish()
            }
        }

        btnConfirm.apply {
            setOnClickListener {
                if (ClickUtil.isFastClick()) return@setOnClickListener
                // Confirm needs at least one selected path; otherwise a toast asks the user to
                // choose a photo.
                if (selectedPhotos.size > 0) {
                    presenter.updatePhotoPaths(selectedPhotos)
                } else {
                    ToastUtil.showToast(applicationContext, "请选择相册图片")
                }
            }
        }
        // The counter starts at the number of paths already in AppCache.
        updateSelectSum(AppCache.getInstance().photosPaths.size)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Stores the index in the collection state too, so it is saved with the instance state, then
     * reads that row of the popup cursor as an Album to set the title and reload the grid.
     */
    private fun popSelect(position: Int) {
        listPopupWindow?.dismiss()
        currentDirectoryIndex = position
        popAlbumCollection.setStateCurrentSelection(position)
        popAdapter!!.cursor.moveToPosition(position)
        val album: Album = Album.valueOf(popAdapter!!.cursor)
        val displayName: String = album.displayName
        updateTitle(displayName)
        onAlbumSelected(album)
    }

    override fun onAlbumLoad(cursor: Cursor?) {
        if (popAdapter != null) {
            popAdapter?.swapCursor(cursor)
        }

        // Runs on the main thread's queue after the swap; moves the new cursor to the stored index
        // (0 unless restored or chosen), marks it in the popup, loads that album's photos and
        // resizes the popup.
        recyclerView.post {
            cursor!!.moveToPosition(popAlbumCollection.getCurrentSelection())
            listPopupWindow?.setSelection(popAlbumCollection.getCurrentSelection())
            val album: Album = Album.valueOf(cursor)
            onAlbumSelected(album)
            adjustHeight()
        }
    }

    private fun onAlbumSelected(album: Album) {
        refreshMediaCollection(album)
    }

    private fun refreshMediaCollection(album: Album) {
        // The previous media collection is torn down before a new one is made, so only one
        // collection feeds its cursor into the grid.
        photoCollection.onDestroy()
        photoCollection = AlbumMediaCollection()
        photoCollection.onCreate(this, object : AlbumMediaCollection.AlbumMediaCallbacks {
            override fun onAlbumMediaLoad(cursor: Cursor?) {
                photoGridAdapter.swapCursor(cursor)
            }

            override fun onAlbumMediaReset() {
                // A media reset leaves the grid with no cursor.
                photoGridAdapter.swapCursor(null)
            }
        })
        photoCollection.load(album, false)
    }

    override fun onAlbumReset() {
        popAdapter!!.swapCursor(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the album collection state, which onCreate restores on recreation.
        popAlbumCollection.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both collections are released with the activity.
        popAlbumCollection.onDestroy()
        photoCollection.onDestroy()
    }

    private fun updateSelectSum(selectSum: Int) {
        // For example 3 selected with a cap of 6 reads 已选择(3/6).
        tvSelectPicCount.text = "已选择($selectSum/${maxCount})"
    }

    private fun requestPhotoData() {
        // This activity is registered as the album callback before loading starts; reached only
        // once storage permission is held.
        popAlbumCollection.onCreate(this, this)
        popAlbumCollection.loadAlbums()
    }

    private fun updateTitle(name: String) {
        val orange = resources.getColor(R.color._tool_orange)
        val span = ForegroundColorSpan(orange)
        val titleStr = "从${name}中选择"
        tvTitle.text = titleStr
        val spannableStr = SpannableStringBuilder(titleStr)

        // Highlight the album name in the title
        spannableStr.setSpan(span, 1, name.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTitle.text = spannableStr
    }

    private fun adjustHeight() {
        val adapter = popAdapter ?: return
        var count = adapter.count
        // The popup shows at most 6 rows: 10 albums give 6 times the row height, 3 albums give 3
        // times.
        count = if (count < 6) count else 6
        listPopupWindow?.height =
            count * resources.getDimensionPixelOffset(R.dimen._tool_check_item_directory_height)
    }

    private fun checkPermission() {
        if (!PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 1 is the only one handled in onRequestPermissionsResult.
            PermissionChecker.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            requestPhotoData()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Each entry is checked on its own: granted loads the albums, denied shows the
                // denial toast; an empty result array does nothing.
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        requestPhotoData()
                    } else {
                        Toast.makeText(this, getString(R.string._tool_permission_deny), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {}
        }
    }

    override fun showToast(strId: Int) {
        ToastUtil.showToast(this, getString(strId))
    }

    /**
     * Gives the presenter this activity as its context.
     */
    override val activity: Activity
        get() = this

    override fun showLoading(callBack: SimpleCallBack<Boolean>) {
        // A new dialog is made for each call and the callback is attached after show; hideLoading
        // dismisses only the most recent one and does nothing if none was shown.
        loading = LoadingDialog.newInstance(null)
        loading?.show(supportFragmentManager, "loading")
        loading?.callBack = callBack
    }

    override fun hideLoading() {
        loading?.dismiss()
    }

}
