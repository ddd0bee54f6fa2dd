package com.quavoria.dama.video.watermark.pipeline

import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.view.Surface
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.video.watermark.WatermarkConfig
import com.quavoria.dama.video.watermark.codec.VideoEncoder
import com.quavoria.dama.video.watermark.renderer.EGLContextManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 水印管道：MediaCodec 解码到 SurfaceTexture，OpenGL 画出视频帧并叠加水印，送入编码器的输入 Surface。
 * 只处理视频轨；带旋转的视频返回 false，交给 FFmpeg 处理。
 */
class WatermarkPipeline(
    private val config: WatermarkConfig,
    private val onProgress: ((Int, Long) -> Unit)?,
    private val checkCancelled: (() -> Boolean)?,
) {
    companion object {
        private const val TAG = "WatermarkPipeline"
        private const val TIMEOUT_US = 10000L

        private const val VERTEX = """
            attribute vec4 aPos;
            attribute vec4 aTex;
            uniform mat4 uTexMatrix;
            varying vec2 vTex;
            void main() { gl_Position = aPos; vTex = (uTexMatrix * aTex).xy; }"""
        private const val FRAGMENT_OES = """#extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTex;
            uniform samplerExternalOES sTex;
            void main() { gl_FragColor = texture2D(sTex, vTex); }"""
        private const val FRAGMENT_2D = """
            precision mediump float;
            varying vec2 vTex;
            uniform sampler2D sTex;
            void main() { gl_FragColor = texture2D(sTex, vTex); }"""
        private val IDENTITY = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
    }

    private val frameLock = Object()
    private var frameAvailable = false

    /**
     * @return 成功写出带水印的视频时为 true
     */
    fun process(): Boolean {
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        val encoder = VideoEncoder(config.outputPath, config.videoWidth, config.videoHeight, config.bitRate, config.frameRate, config.durationUs)
        val egl = EGLContextManager()
        var surfaceTexture: SurfaceTexture? = null
        var decoderSurface: Surface? = null
        try {
            extractor.setDataSource(config.inputPath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: return false
            val format = extractor.getTrackFormat(track)
            if (format.containsKey(MediaFormat.KEY_ROTATION) && format.getInteger(MediaFormat.KEY_ROTATION) != 0) return false
            extractor.selectTrack(track)

            if (!encoder.init() || !egl.init()) return false
            val eglSurface = egl.createWindowSurface(encoder.getInputSurface() ?: return false) ?: return false
            if (!egl.makeCurrent(eglSurface)) return false

            val oesProgram = program(FRAGMENT_OES)
            val texProgram = program(FRAGMENT_2D)
            val textures = IntArray(2).also { GLES20.glGenTextures(2, it, 0) }
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            val mark = BitmapFactory.decodeFile(config.watermarkPath) ?: return false
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mark, 0)
            mark.recycle()

            // 水印在右下角：像素坐标（左上为原点）换算成归一化设备坐标
            val (w, h) = config.calculateWatermarkSize()
            val (x, y) = config.calculateWatermarkPositionPixels(w, h)
            val l = x * 2f / config.videoWidth - 1
            val r = (x + w) * 2f / config.videoWidth - 1
            val t = 1 - y * 2f / config.videoHeight
            val b = 1 - (y + h) * 2f / config.videoHeight
            val fullQuad = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
            val fullTex = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
            val markQuad = floats(l, b, r, b, l, t, r, t)
            val markTex = floats(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

            surfaceTexture = SurfaceTexture(textures[0]).apply {
                setOnFrameAvailableListener {
                    synchronized(frameLock) {
                        frameAvailable = true
                        frameLock.notifyAll()
                    }
                }
            }
            decoderSurface = Surface(surfaceTexture)
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
                configure(format, decoderSurface, null, 0)
                start()
            }

            val counter = FrameCounter()
            val info = MediaCodec.BufferInfo()
            val texMatrix = FloatArray(16)
            var inputDone = false
            var decodeDone = false
            while (true) {
                if (checkCancelled?.invoke() == true) return false
                if (!inputDone) {
                    val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                if (!decodeDone) {
                    val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                    if (index >= 0) {
                        val render = info.size > 0
                        decoder.releaseOutputBuffer(index, render)
                        if (render && awaitFrame()) {
                            surfaceTexture.updateTexImage()
                            surfaceTexture.getTransformMatrix(texMatrix)
                            GLES20.glViewport(0, 0, config.videoWidth, config.videoHeight)
                            GLES20.glDisable(GLES20.GL_BLEND)
                            draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0], fullQuad, fullTex, texMatrix)
                            GLES20.glEnable(GLES20.GL_BLEND)
                            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                            draw(texProgram, GLES20.GL_TEXTURE_2D, textures[1], markQuad, markTex, IDENTITY)
                            egl.setPresentationTime(info.presentationTimeUs * 1000)
                            egl.swapBuffers()
                            counter.frameCount++
                            if (config.durationUs > 0) {
                                val percent = (info.presentationTimeUs * 100 / config.durationUs).toInt().coerceIn(0, 100)
                                onProgress?.invoke(percent, info.presentationTimeUs / 1000)
                            }
                        }
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            encoder.signalEndOfStream()
                            decodeDone = true
                        }
                    }
                }
                while (true) {
                    val result = encoder.encodeFrame()
                    if (result.error != null) return false
                    if (result.isEOS) {
                        LogUtils.i(TAG, "水印完成，共 ${counter.frameCount} 帧")
                        return counter.frameCount > 0
                    }
                    if (!result.hasOutput) break
                }
            }
        } finally {
            try {
                decoder?.stop()
            } catch (e: Exception) {
                LogUtils.w(TAG, "解码器停止失败", e)
            }
            decoder?.release()
            decoderSurface?.release()
            extractor.release()
            surfaceTexture?.release()
            egl.release()
            encoder.release()
        }
    }

    private fun awaitFrame(): Boolean = synchronized(frameLock) {
        val deadline = System.currentTimeMillis() + 2500
        while (!frameAvailable && System.currentTimeMillis() < deadline) {
            frameLock.wait(100)
        }
        val got = frameAvailable
        frameAvailable = false
        got
    }

    private fun floats(vararg values: Float): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            position(0)
        }

    private fun program(fragment: String): Int {
        fun shader(type: Int, source: String) = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
        return GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
            GLES20.glAttachShader(it, shader(GLES20.GL_FRAGMENT_SHADER, fragment))
            GLES20.glLinkProgram(it)
        }
    }

    private fun draw(program: Int, target: Int, texture: Int, quad: FloatBuffer, tex: FloatBuffer, texMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texture)
        val pos = GLES20.glGetAttribLocation(program, "aPos")
        val coord = GLES20.glGetAttribLocation(program, "aTex")
        GLES20.glEnableVertexAttribArray(pos)
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad)
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, tex)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTex"), 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
