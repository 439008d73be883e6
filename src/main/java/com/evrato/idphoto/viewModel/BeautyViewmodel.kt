/*
 * Runs face detection and eye or face reshaping on a Default-dispatcher background thread through
 * one shared FaceBeautifier, publishing outcomes through LiveData. Detection reports through a
 * callback, while each adjustment returns a bitmap that is stored once withContext resumes; a
 * failed adjustment clears the result to null.
 */
package com.evrato.idphoto.viewModel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseViewModel
import i8.FaceBeautifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BeautyViewmodel : BaseViewModel() {


    /**
     * One engine instance serves every call, including release.
     */
    private val engine = FaceBeautifier()

    // 对外暴露的处理后 Bitmap
    val resultBitmap = MutableLiveData<Bitmap>()

    // 人脸检测状态
    val faceDetected = MutableLiveData<Boolean>()

    /**
     * 检测人脸
     */
    fun analyzeFace(bitmap: Bitmap) {
        launch(block = {
            withContext(Dispatchers.Default) {
                // postValue lets the callback deliver from whatever thread it runs on.
                engine.detectFace(bitmap) { result ->
                    faceDetected.postValue(result)
                }
            }
        })
    }

    /**
     * 调节眼睛大小
     */
    fun changeEye(eyeValue: Int, faceValue: Int) {
        launch(
            block = {
                val bitmap = withContext(Dispatchers.Default) {
                    // Both slider values are passed, so each adjustment carries the other setting
                    // too.
                    engine.adjustEye(eyeValue, faceValue)
                }
                resultBitmap.value = bitmap
            },
            error = {
                // 处理失败时清空结果
                resultBitmap.value = null
            }
        )
    }

    /**
     * 调节脸部大小
     */
    fun changeFace(faceValue: Int, eyeValue: Int) {
        launch(
            block = {
                val bitmap = withContext(Dispatchers.Default) {
                    // Argument order is face then eye, the reverse of adjustEye.
                    engine.adjustFace(faceValue, eyeValue)
                }
                resultBitmap.value = bitmap
            },
            error = {
                // 处理失败时清空结果
                resultBitmap.value = null
            }
        )
    }

    /**
     * 释放资源
     */
    fun release() {
        engine.release()
    }

}
