/*
 * Single-shot capture screen whose presenter is created with this fragment as its view and
 * registered as the hosting CameraActivity's camera listener on every resume. As that view, it
 * freezes the captured frame on screen under a loading dialog, asks the activity to stop the
 * camera, and passes the bitmap into the detection flow inherited from CameraFragment. On a retake
 * it hides the frozen frame and restarts the camera.
 */
package com.baidu.ocrcollection.lib.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.presenter.CaptureFragmentContact
import com.baidu.ocrcollection.lib.presenter.CaptureFragmentPresenter
import com.baidu.ocrcollection.lib.view.CameraActivity

class CaptureFragment : CameraFragment(), CaptureFragmentContact.CaptureView {
    /**
     * The inflated root view rather than a generated binding; set in onCreateView and used for
     * post and view lookups.
     */
    private lateinit var binding: View
    private var ivPic: ImageView? = null
    private lateinit var captureFragmentPresenter: CaptureFragmentPresenter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = inflater.inflate(R.layout._tool_capture_fragment, container, false)
        initView()
        initListener()
        return binding
    }

    private fun initView(){
        ivPic = binding.findViewById(R.id.iv_capture_pic)
    }

    private fun initListener(){
        // One presenter per created view, handed to the activity again in every onResume.
        captureFragmentPresenter = CaptureFragmentPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // The tag is emptied on every resume, so each capture is posted with an empty tag.
        postTag = ""
        ivPic?.visibility = View.GONE
        (activity as CameraActivity).setCameraListener(captureFragmentPresenter)
    }

    override fun restartCamera() {
        // The frozen capture image is hidden again before the camera restarts.
        ivPic?.visibility = View.GONE
        (activity as CameraActivity).reStartCamera()
    }

    override fun showLoading(bitmap: Bitmap?) {
        // Dialog and image updates are posted to the root view's queue, while delayStopCamera
        // below runs immediately, outside the post.
        binding.post {
            loading = LoadingDialog.newInstance(null)
            loading?.show(fragmentManager!!, "loading")
            if (bitmap!=null){
                binding.findViewById<ImageView>(R.id.iv_capture_pic).visibility = View.VISIBLE
                binding.findViewById<ImageView>(R.id.iv_capture_pic).setImageBitmap(bitmap)
            }
        }
        (activity as CameraActivity).delayStopCamera()
    }

    override fun getImageType(bitmap: Bitmap) {
        checkType(bitmap)
    }

    companion object {

        /**
         * Returns a new fragment on each call.
         */
        fun getInstance() = CaptureFragment()
    }
}
