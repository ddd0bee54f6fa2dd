/*
 * Sets up one EGL14 display, one 8-bit RGBA recordable config for OpenGL ES 2.0 and one context,
 * then creates window or pbuffer surfaces against that config. init must succeed first: surface
 * creation checks the display and config, and makeCurrent checks the display and context. A
 * successful makeCurrent records its draw surface, and setPresentationTime and swapBuffers both
 * act on that recorded surface, so the intended surface must be bound before them. destroySurface
 * forgets the record if it matches, and release unbinds, destroys the context, terminates the
 * display and resets every field so isInitialized reports false.
 */
package com.quavoria.dama.video.watermark.renderer

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

import com.blankj.utilcode.util.LogUtils

/**
 * EGL 上下文管理器（OpenGL ES 2.0）
 *
 * 负责创建和管理 EGL 环境，为 OpenGL 渲染提供上下文支持。
 * 支持窗口 Surface 和离屏 Surface。
 */
class EGLContextManager {

    /**
     * The EGL_NO_DISPLAY and EGL_NO_CONTEXT sentinels mean "not initialized"; every guard and
     * isInitialized compare against them, and release puts them back.
     */
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    /**
     * Set only after eglChooseConfig finds a match in init; both surface factories refuse to run
     * without it, so every surface is built on the context's config.
     */
    private var eglConfig: EGLConfig? = null

    // 当前绑定的 Surface（用于 eglPresentationTimeANDROID 和 eglSwapBuffers）
    private var currentSurface: EGLSurface? = null

    // OpenGL ES 版本（使用 ES 2.0）
    private val glVersion = 2

    /**
     * 初始化 EGL
     *
     * 创建 EGL Display、选择配置、创建上下文（ES 2.0）。
     *
     * @return 是否初始化成功
     */
    fun init(): Boolean {
        try {
            LogUtils.i(TAG, "初始化 EGL (OpenGL ES $glVersion)")

            // 获取默认 EGL Display
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                LogUtils.e(TAG, "获取 EGL Display 失败")
                return false
            }

            // 初始化 EGL
            val version = IntArray(2)
            // The two offsets make eglInitialize write the major version into version[0] and the
            // minor into version[1], which the log line below prints.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                LogUtils.e(TAG, "初始化 EGL 失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
                return false
            }

            LogUtils.d(TAG, "EGL 版本: ${version[0]}.${version[1]}")

            // 选择 EGL 配置（适配 OpenGL ES 2.0，可用于录制）
            val configAttribs = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_SAMPLE_BUFFERS, 0,
                EGL14.EGL_SAMPLES, 0,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
            )

            // Room for a single result: eglChooseConfig returns at most one config matching the
            // key/value list above (8 bits per channel, no depth, stencil or multisampling,
            // recordable) and writes the match count into numConfigs.
            val numConfigs = IntArray(1)
            val configs = arrayOfNulls<EGLConfig>(1)
            if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)) {
                LogUtils.e(TAG, "选择 EGL 配置失败")
                return false
            }

            // A call that returns true can still match nothing, so the count is checked apart from
            // the return value.
            if (numConfigs[0] == 0) {
                LogUtils.e(TAG, "未找到合适的 EGL 配置")
                return false
            }

            eglConfig = configs[0]
            LogUtils.d(TAG, "EGL 配置已选择")

            // 创建 EGL 上下文（ES 2.0）
            val contextAttribs = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion,
                EGL14.EGL_NONE
            )
            // EGL_NO_CONTEXT means no context is shared, and EGL_CONTEXT_CLIENT_VERSION set from
            // glVersion asks for ES 2.0.
            eglContext = EGL14.eglCreateContext(
                eglDisplay,
                eglConfig,
                EGL14.EGL_NO_CONTEXT,
                contextAttribs,
                0
            )

            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                LogUtils.e(TAG, "创建 EGL 上下文失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
                return false
            }

            LogUtils.i(TAG, "EGL 初始化成功")
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "EGL 初始化失败", e)
            // Resets whatever part of the display, context and config was set before the
            // exception.
            release()
            return false
        }
    }

    /**
     * 创建窗口 Surface
     *
     * @param surface Android Surface
     * @return EGL Surface，失败返回 null
     */
    fun createWindowSurface(surface: Surface): EGLSurface? {
        // Use before init or after release ends here with a log and a null return instead of an
        // exception.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            LogUtils.e(TAG, "EGL Display 未初始化")
            return null
        }

        val config = eglConfig
        if (config == null) {
            LogUtils.e(TAG, "EGL Config 未初始化")
            return null
        }

        try {
            // The list holds only the EGL_NONE terminator, so no extra attributes are given and
            // the size comes from the Android Surface.
            val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
            val eglSurface = EGL14.eglCreateWindowSurface(
                eglDisplay,
                config,
                surface,
                surfaceAttribs,
                0
            )

            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                LogUtils.e(TAG, "创建窗口 Surface 失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
                return null
            }

            LogUtils.d(TAG, "窗口 Surface 已创建")
            return eglSurface
        } catch (e: Exception) {
            LogUtils.e(TAG, "创建窗口 Surface 异常", e)
            return null
        }
    }

    /**
     * 创建离屏 Surface
     *
     * @param width Surface 宽度
     * @param height Surface 高度
     * @return EGL Surface，失败返回 null
     */
    fun createOffscreenSurface(width: Int, height: Int): EGLSurface? {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            LogUtils.e(TAG, "EGL Display 未初始化")
            return null
        }

        val config = eglConfig
        if (config == null) {
            LogUtils.e(TAG, "EGL Config 未初始化")
            return null
        }

        try {
            // Width and height go to EGL unchecked; if EGL rejects them, that shows up as
            // EGL_NO_SURFACE below.
            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
            )

            val eglSurface = EGL14.eglCreatePbufferSurface(
                eglDisplay,
                config,
                surfaceAttribs,
                0
            )

            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                LogUtils.e(TAG, "创建离屏 Surface 失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
                return null
            }

            LogUtils.d(TAG, "离屏 Surface 已创建: ${width}x${height}")
            return eglSurface
        } catch (e: Exception) {
            LogUtils.e(TAG, "创建离屏 Surface 异常", e)
            return null
        }
    }

    /**
     * 绑定上下文（不绑定 Surface）
     *
     * @return 是否成功
     */
    fun makeCurrent(): Boolean {
        // Both draw and read are EGL_NO_SURFACE, so after success currentSurface holds
        // EGL_NO_SURFACE rather than null.
        return makeCurrent(EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE)
    }

    /**
     * 绑定 Surface（使用指定的 draw 和 read surface）
     *
     * @param drawSurface 渲染目标 Surface
     * @param readSurface 读取源 Surface（通常与 drawSurface 相同）
     * @return 是否成功
     */
    fun makeCurrent(drawSurface: EGLSurface, readSurface: EGLSurface): Boolean {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglContext == EGL14.EGL_NO_CONTEXT) {
            LogUtils.e(TAG, "EGL 未初始化")
            return false
        }

        // On failure the earlier currentSurface stays, because the assignment below runs only
        // after success.
        if (!EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext)) {
            LogUtils.e(TAG, "eglMakeCurrent 失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
            return false
        }

        // 保存当前绑定的 Surface（用于后续的时间戳和交换操作）
        currentSurface = drawSurface
        return true
    }

    /**
     * 绑定 Surface（使用单个 Surface 作为 draw 和 read）
     *
     * @param surface EGL Surface
     * @return 是否成功
     */
    fun makeCurrent(surface: EGLSurface): Boolean {
        // Draws to and reads from the same surface.
        return makeCurrent(surface, surface)
    }

    /**
     * 设置当前 Surface 的呈现时间戳
     *
     * @param nanos 时间戳（纳秒）
     * @return 是否成功
     */
    fun setPresentationTime(nanos: Long): Boolean {
        // The timestamp goes to whichever surface the last successful makeCurrent bound, and it
        // applies to the next eglSwapBuffers on that surface.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || currentSurface == null) {
            LogUtils.e(TAG, "EGL Display 或 Surface 未初始化")
            return false
        }

        if (!EGLExt.eglPresentationTimeANDROID(
                eglDisplay,
                currentSurface!!,
                nanos
            )) {
            LogUtils.e(TAG, "设置呈现时间失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
            return false
        }

        return true
    }

    /**
     * 交换缓冲区（将渲染内容显示到 Surface）
     *
     * @return 是否成功
     */
    fun swapBuffers(): Boolean {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || currentSurface == null) {
            LogUtils.e(TAG, "EGL Display 或 Surface 未初始化")
            return false
        }

        // Swaps the surface recorded by the last makeCurrent, not one passed in, so bind the
        // intended surface before calling.
        if (!EGL14.eglSwapBuffers(eglDisplay, currentSurface)) {
            LogUtils.e(TAG, "交换缓冲区失败, 错误: 0x${Integer.toHexString(EGL14.eglGetError())}")
            return false
        }

        return true
    }

    /**
     * 销毁 Surface
     */
    fun destroySurface(surface: EGLSurface) {
        // Without a display there is nothing to destroy, so this returns quietly.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return
        }

        try {
            EGL14.eglDestroySurface(eglDisplay, surface)
            // Forgetting the destroyed handle makes later setPresentationTime and swapBuffers fail
            // their guard instead of passing it to EGL.
            if (currentSurface == surface) {
                currentSurface = null
            }
            LogUtils.d(TAG, "Surface 已销毁")
        } catch (e: Exception) {
            LogUtils.e(TAG, "销毁 Surface 失败", e)
        }
    }

    /**
     * 获取 EGL 上下文
     */
    fun getEGLContext(): EGLContext = eglContext

    /**
     * 获取 EGL Display
     */
    fun getEGLDisplay(): EGLDisplay = eglDisplay

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = 
        eglDisplay != EGL14.EGL_NO_DISPLAY && eglContext != EGL14.EGL_NO_CONTEXT

    /**
     * 释放资源
     */
    fun release() {
        // Order matters: unbind first, then destroy the context while the display is still valid,
        // then terminate the display.
        try {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // 解绑当前上下文
                EGL14.eglMakeCurrent(
                    eglDisplay,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT
                )
            }

            // 销毁上下文
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                // Uses eglDisplay before it is reset below, since destroying the context needs the
                // display.
                EGL14.eglDestroyContext(eglDisplay, eglContext)
                eglContext = EGL14.EGL_NO_CONTEXT
            }

            // 终止 EGL
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglTerminate(eglDisplay)
                eglDisplay = EGL14.EGL_NO_DISPLAY
            }

            // With the config cleared, surface creation fails its guard until init runs again.
            eglConfig = null
            currentSurface = null
            LogUtils.i(TAG, "EGL 资源已释放")
        } catch (e: Exception) {
            // Errors are only logged; fields reset before the exception keep their reset values
            // and the rest stay as they were.
            LogUtils.e(TAG, "释放 EGL 资源失败", e)
        }
    }

    companion object {
        private const val TAG = "EGLContextManager"

        // EGL_RECORDABLE_ANDROID 扩展属性
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
