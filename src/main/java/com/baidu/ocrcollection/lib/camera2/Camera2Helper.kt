/*
 * start opens the first back-facing camera on a private handler thread once the texture view's
 * surface exists. The open callback builds a capture session over three surfaces: the on-screen
 * preview, a YUV ImageReader and a JPEG ImageReader. The preview only starts repeating when
 * updateFlashLight runs after the session is configured, and take1Pic sends single still requests
 * alongside it. Frames from both readers are copied into byte arrays on the handler thread before
 * the listener sees them. stop closes the camera but keeps the thread for a later start, and
 * release also ends the thread.
 */
package com.baidu.ocrcollection.lib.camera2

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView

import com.baidu.ocrcollection.lib.widget.AutoFitTextureView

import kotlin.math.abs

/**
 * Opens the back camera with android.hardware.camera2, shows its preview on the texture view and
 * hands each YUV preview frame and each still JPEG to the listener.
 */
class Camera2Helper(
    private val activity: Activity,
    private val textureView: AutoFitTextureView,
    private val listener: Camera2Listener
) {
    /**
     * isStartFlash lives in the companion, so every helper reads the same torch flag;
     * updateFlashLight and take1Pic apply it.
     */
    companion object {
        /** Torch state, kept across screens. */
        var isStartFlash = false

        /** Largest preview frame handed to detection. */
        private const val MAX_PREVIEW_PIXELS = 1920 * 1080
    }

    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var cameraId: String? = null
    /**
     * Stays 90 when the characteristics lack the key; take1Pic sends it as the JPEG orientation.
     */
    private var sensorOrientation = 90
    private var previewSize: Size? = null
    /**
     * Volatile because the camera thread writes these in callbacks while stop and take1Pic read
     * them on the caller's thread.
     */
    @Volatile private var cameraDevice: CameraDevice? = null
    @Volatile private var session: CameraCaptureSession? = null
    private var previewReader: ImageReader? = null
    private var jpegReader: ImageReader? = null
    private var previewSurface: Surface? = null
    private var previewBuilder: CaptureRequest.Builder? = null
    /**
     * True from the openCamera request until onOpened or a close; stop clears it to cancel an open
     * in flight.
     */
    @Volatile private var opening = false

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
    }

    /** Opens the camera now, or once the texture view's surface exists. */
    fun start() {
        // When the surface isn't ready, onSurfaceTextureAvailable opens the camera later, since
        // createSession needs that surface texture.
        if (textureView.isAvailable) openCamera() else textureView.surfaceTextureListener = surfaceTextureListener
    }

    private fun openCamera() {
        // Prevents a second open while one is pending or done, for example start called again
        // before onOpened.
        if (opening || cameraDevice != null) return
        try {
            // Takes the first back-facing id in the manager's order; with none, the exception
            // reaches onCameraError.
            val id = cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it)
                    .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: throw IllegalStateException("no back camera")
            val characteristics = cameraManager.getCameraCharacteristics(id)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: throw IllegalStateException("camera $id has no stream configuration")
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            val size = choosePreviewSize(map.getOutputSizes(ImageFormat.YUV_420_888))
            val jpegSize = chooseJpegSize(map.getOutputSizes(ImageFormat.JPEG), size)
            previewSize = size
            cameraId = id
            // The sensor is landscape and the screen portrait, so the view takes the turned ratio.
            textureView.setAspectRatio(size.height, size.width)
            // The thread outlives stop, so a later start reuses it; only release ends it.
            if (thread == null) {
                thread = HandlerThread("Camera2Helper").apply { start() }
                handler = Handler(thread!!.looper)
            }
            // Room for two frames, so acquireLatestImage in onPreviewFrame can skip to the newest
            // one.
            previewReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2)
                .apply { setOnImageAvailableListener({ onPreviewFrame(it) }, handler) }
            // Holds one still; onStillImage closes each one so the next capture has a buffer.
            jpegReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 1)
                .apply { setOnImageAvailableListener({ onStillImage(it) }, handler) }
            // Set just before the open request, so any earlier failure leaves it false; the catch
            // clears it as well.
            opening = true
            cameraManager.openCamera(id, stateCallback, handler)
        } catch (e: Exception) {
            opening = false
            listener.onCameraError(e)
        }
    }

    /** The preview size with the screen's (turned) ratio, not above MAX_PREVIEW_PIXELS. */
    private fun choosePreviewSize(sizes: Array<Size>): Size {
        val metrics = activity.resources.displayMetrics
        // Long side over short side of the screen, so it compares with the landscape sensor sizes;
        // a 1080×2340 screen gives about 2.17.
        val target = maxOf(metrics.widthPixels, metrics.heightPixels).toFloat() /
                minOf(metrics.widthPixels, metrics.heightPixels)
        // Sizes above 1920×1080 pixels are dropped unless that leaves none, in which case every
        // size is a candidate; 2340×1080 (2,527,200 pixels) is dropped.
        val fitting = sizes.filter { it.width * it.height <= MAX_PREVIEW_PIXELS }.ifEmpty { sizes.toList() }
        // Nearest ratio wins, and between equally near ratios the larger area wins.
        return fitting.minWith(compareBy<Size> { abs(it.width.toFloat() / it.height - target) }
            .thenByDescending { it.width * it.height })
    }

    /** The largest JPEG size with the preview's ratio, else the largest. */
    private fun chooseJpegSize(sizes: Array<Size>, preview: Size): Size {
        val ratio = preview.width.toFloat() / preview.height
        // Ratios within 0.01 count as equal: against a 1920×1080 preview (1.778), 3840×2160
        // matches and 4000×3000 (1.333) doesn't. With no match, the largest size of any ratio is
        // used.
        val same = sizes.filter { abs(it.width.toFloat() / it.height - ratio) < 0.01f }
        return same.ifEmpty { sizes.toList() }.maxBy { it.width * it.height }
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            // Stopped while opening: the camera is not wanted any more.
            if (!opening) return camera.close()
            opening = false
            cameraDevice = camera
            // The session is requested before the listener hears of the open; the preview starts
            // only later, in onConfigured.
            createSession(camera)
            listener.onCameraOpened(camera, cameraId, previewSize)
        }

        override fun onDisconnected(camera: CameraDevice) {
            // Clears all camera state so that a later start can open the camera again.
            closeCamera()
            listener.onCameraClosed()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            closeCamera()
            // The camera error code reaches the listener only inside the exception message.
            listener.onCameraError(IllegalStateException("camera error $error"))
        }
    }

    private fun createSession(camera: CameraDevice) {
        try {
            // A failed !! here lands in the catch and reaches onCameraError.
            val size = previewSize!!
            val texture = textureView.surfaceTexture!!
            // The texture's buffers take the preview size, so the on-screen stream and the YUV
            // stream have the same size.
            texture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(texture).also { previewSurface = it }
            val yuvSurface = previewReader!!.surface
            // Repeating preview requests feed both the screen and the YUV reader; the JPEG surface
            // is left out, so stills come only from take1Pic.
            previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
                addTarget(yuvSurface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            }
            // All three surfaces join the session up front, because a request may only target
            // surfaces the session was created with.
            @Suppress("DEPRECATION")
            camera.createCaptureSession(
                listOf(surface, yuvSurface, jpegReader!!.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(captureSession: CameraCaptureSession) {
                        // A stop during configuration nulled cameraDevice; the session is then not
                        // kept and no preview starts.
                        if (cameraDevice == null) return
                        session = captureSession
                        // This is where the repeating preview first starts.
                        updateFlashLight()
                    }

                    override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                        listener.onCameraError(IllegalStateException("capture session not configured"))
                    }
                }, handler
            )
        } catch (e: Exception) {
            listener.onCameraError(e)
        }
    }

    /** (Re)starts the preview with the torch as isStartFlash says. */
    fun updateFlashLight() {
        // Does nothing until a session is configured; a torch change made earlier takes effect in
        // onConfigured.
        val builder = previewBuilder ?: return
        val captureSession = session ?: return
        try {
            // AE_MODE_ON leaves the flash to FLASH_MODE, so TORCH keeps it lit and OFF keeps it
            // dark.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            builder.set(CaptureRequest.FLASH_MODE, flashMode())
            // Replaces any running repeating request, so the preview continues with the new torch
            // setting.
            captureSession.setRepeatingRequest(builder.build(), null, handler)
        } catch (e: Exception) {
            listener.onCameraError(e)
        }
    }

    private fun flashMode() =
        if (isStartFlash) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF

    /** Takes one still; its JPEG goes to onCapturePic. */
    fun take1Pic() {
        // Before the session is configured or after stop, the call does nothing.
        val camera = cameraDevice ?: return
        val captureSession = session ?: return
        try {
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(jpegReader!!.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                set(CaptureRequest.FLASH_MODE, flashMode())
                // The JPEG keeps the sensor's pixels and says its turn in EXIF.
                set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation)
            }
            // A one-shot capture that runs between frames of the repeating preview; its JPEG
            // arrives through jpegReader's listener.
            captureSession.capture(request.build(), null, handler)
        } catch (e: Exception) {
            listener.onCameraError(e)
        }
    }

    private fun onPreviewFrame(reader: ImageReader) {
        // Null when no new frame is waiting; older queued frames are closed by the call.
        val image = reader.acquireLatestImage() ?: return
        try {
            val planes = image.planes
            // Each plane is copied out because its buffer is no longer valid once the image is
            // closed in finally.
            val y = ByteArray(planes[0].buffer.remaining()).also { planes[0].buffer.get(it) }
            val u = ByteArray(planes[1].buffer.remaining()).also { planes[1].buffer.get(it) }
            val v = ByteArray(planes[2].buffer.remaining()).also { planes[2].buffer.get(it) }
            // The Y row stride is passed because rows can be wider than the frame, for example a
            // stride above 1920 for a 1920-wide preview.
            listener.onPreview(y, u, v, previewSize, planes[0].rowStride)
        } finally {
            // Closing hands the buffer back to the reader, which holds only two.
            image.close()
        }
    }

    private fun onStillImage(reader: ImageReader) {
        // acquireNextImage takes stills in order, none skipped.
        val image = reader.acquireNextImage() ?: return
        try {
            val buffer = image.planes[0].buffer
            // The single JPEG plane holds the whole compressed file, copied in one piece.
            listener.onCapturePic(ByteArray(buffer.remaining()).also { buffer.get(it) })
        } finally {
            image.close()
        }
    }

    /** Closes the camera; start opens it again. */
    fun stop() {
        // With nothing open or opening, returns without reporting onCameraClosed again.
        if (cameraDevice == null && !opening) return
        closeCamera()
        listener.onCameraClosed()
    }

    private fun closeCamera() {
        // Cleared first so that a pending onOpened closes the camera it receives.
        opening = false
        // The session closes before the device, then the preview surface and the readers it used.
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        previewBuilder = null
        previewSurface?.release()
        previewSurface = null
        previewReader?.close()
        previewReader = null
        jpegReader?.close()
        jpegReader = null
    }

    /** Closes the camera and ends the camera thread. */
    fun release() {
        stop()
        // Detaches the listener so a surface that appears later can't reopen the camera.
        textureView.surfaceTextureListener = null
        // quitSafely lets already queued callbacks finish before the thread ends.
        thread?.quitSafely()
        thread = null
        handler = null
    }
}
