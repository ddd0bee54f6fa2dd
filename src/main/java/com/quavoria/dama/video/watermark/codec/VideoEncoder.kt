/*
 * Encodes frames drawn onto an input Surface created by the codec into H.264 and writes them, as a
 * video-only track, to an MP4 file at outputPath. The caller runs init(), renders into
 * getInputSurface(), and polls encodeFrame() repeatedly. Each poll drains at most one codec
 * output, starts the muxer once the output format is known, and writes samples only after that. To
 * finish, the caller calls signalEndOfStream(), keeps polling until a result reports isEOS, then
 * calls release(). release() frees the muxer, codec and surface and resets the shared flags and
 * track index.
 */
package com.quavoria.dama.video.watermark.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.nio.ByteBuffer

/**
 * H.264 视频编码器
 *
 * 1. 使用 Surface 输入模式
 * 2. 不处理音频
 */
class VideoEncoder(
    private val outputPath: String,
    private val width: Int,
    private val height: Int,
    private val bitRate: Int,
    private val frameRate: Int,
    private val durationUs: Long
) {
    companion object {
        private const val TAG = "VideoEncoder"
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC  // H.264
        /**
         * Each dequeueOutputBuffer call blocks for up to 10 000 µs, so a poll with no output
         * returns after about 10 ms.
         */
        private const val TIMEOUT_US = 10000L  // 10ms
    }

    /**
     * Stays null until init() creates it and is null again after release(); encodeFrame() returns
     * an error result while it is null.
     */
    private var encoder: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    private var surface: Surface? = null
    /**
     * -1 means no track has been added yet; encodeFrame() writes samples only when this is 0 or
     * more.
     */
    private var videoTrackIndex = -1
    /**
     * Set only after both addTrack and start succeed; startMuxer() checks it so a track is never
     * added twice.
     */
    private var muxerStarted = false
    /**
     * True from encoder.start() until stop() succeeds; release() uses it to decide whether to call
     * stop() first.
     */
    private var isStarted = false

    // 编码统计
    private var encodedFrameCount = 0

    /**
     * 初始化编码器
     */
    fun init(): Boolean {
        // The order is configure, createInputSurface, start, then muxer creation; the input
        // surface has to be created after configure and before start. Any exception releases
        // whatever was built and returns false.
        try {
            LogUtils.i(TAG, "初始化编码器: ${width}x${height}, ${bitRate}bps")

            // 删除已存在的文件
            File(outputPath).delete()

            // 创建编码器
            encoder = MediaCodec.createEncoderByType(MIME_TYPE)

            // 配置格式
            val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height).apply {
                // Surface 输入格式
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                
                // 码率
                setInteger(
                    MediaFormat.KEY_BIT_RATE,
                    bitRate
                )
                
                // 帧率
                setInteger(
                    MediaFormat.KEY_FRAME_RATE,
                    frameRate
                )
                
                // I帧间隔（每3秒一个关键帧）
                setInteger(
                    MediaFormat.KEY_I_FRAME_INTERVAL,
                    3
                )
                
                // 设置视频时长
                setLong(MediaFormat.KEY_DURATION, durationUs)
            }

            LogUtils.i(TAG, "编码器配置参数: " +
                "width=$width, " +
                "height=$height, " +
                "bitRate=$bitRate, " +
                "frameRate=$frameRate")

            // 配置编码器
            encoder!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

            // 获取 Surface
            surface = encoder!!.createInputSurface()
            // An invalid surface releases the half-built state here, because the caller would have
            // nothing to render into.
            if (surface == null || !surface!!.isValid) {
                LogUtils.e(TAG, "创建的Surface无效")
                release()
                return false
            }

            // 启动编码器
            encoder!!.start()
            isStarted = true
            LogUtils.i(TAG, "编码器已启动")

            // 创建 Muxer
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            LogUtils.i(TAG, "Muxer 已创建")

            // 尝试提前启动 Muxer，失败时等待 INFO_OUTPUT_FORMAT_CHANGED 再启动
            try {
                // If the format already carries csd-0, the muxer starts now. Otherwise the
                // INFO_OUTPUT_FORMAT_CHANGED branch of encodeFrame() starts it. A failure here is
                // only logged and does not fail init().
                val outputFormat = encoder!!.outputFormat
                if (outputFormat.containsKey("csd-0")) startMuxer(outputFormat)
                if (muxerStarted) LogUtils.i(TAG, "Muxer 已提前启动")
            } catch (e: Exception) {
                LogUtils.w(TAG, "无法在初始化时启动 Muxer，将等待首次编码输出: ${e.message}")
            }

            LogUtils.i(TAG, "初始化成功")
            return true

        } catch (e: Exception) {
            LogUtils.e(TAG, "初始化失败", e)
            release()
            return false
        }
    }

    /**
     * 获取编码器输入 Surface
     */
    fun getInputSurface(): Surface? {
        return surface
    }

    /**
     * 启动 Muxer
     */
    private fun startMuxer(outputFormat: MediaFormat) {
        // Returning early keeps a later format-change event from adding a second track after the
        // muxer has already started.
        if (muxerStarted) return
        
        // A failure is only logged; muxerStarted stays false, so encodeFrame() keeps dropping
        // samples with a warning.
        try {
            // 添加视频轨道
            videoTrackIndex = muxer!!.addTrack(outputFormat)
            
            // 启动 Muxer
            muxer!!.start()
            muxerStarted = true
            
            LogUtils.i(TAG, "Muxer 已启动, 轨道索引: $videoTrackIndex")
        } catch (e: Exception) {
            LogUtils.e(TAG, "启动 Muxer 失败", e)
        }
    }

    /**
     * 编码一帧
     *
     * @return 是否有编码输出, 以及是否是 EOS
     */
    fun encodeFrame(): EncodeResult {
        val encoder = this.encoder ?: return EncodeResult.error("Encoder 未初始化")

        try {
            val bufferInfo = MediaCodec.BufferInfo()
            // Only one buffer or event is handled per call, so the caller must loop to drain the
            // codec.
            val outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            var hasOutput = false
            var isEOS = false

            when {
                outputBufferIndex >= 0 -> {
                    // 有输出缓冲区
                    val outputBuffer = encoder.getOutputBuffer(outputBufferIndex)
                    
                    // 检查是否是配置数据 (SPS/PPS)
                    val isCodecConfig = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                    
                    // Codec-config buffers are released without being written; the muxer takes
                    // SPS/PPS from the track format passed to addTrack.
                    if (isCodecConfig) {
                        LogUtils.d(TAG, "收到编码器配置数据 (SPS/PPS), 大小: ${bufferInfo.size}")
                        // 配置数据不写入 Muxer
                        encoder.releaseOutputBuffer(outputBufferIndex, false)
                        return EncodeResult(false, false)
                    }

                    // A zero-size buffer, such as an end-of-stream buffer with no data, skips
                    // writing but is still released and checked for EOS below.
                    if (bufferInfo.size > 0 && outputBuffer != null) {
                        // 写入 Muxer
                        if (muxerStarted && videoTrackIndex >= 0) {
                            // 调整缓冲区位置
                            outputBuffer.position(bufferInfo.offset)
                            // With offset 0 and size 4096, position becomes 0 and limit becomes
                            // 4096, so the muxer reads exactly the encoded bytes.
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size)

                            muxer!!.writeSampleData(videoTrackIndex, outputBuffer, bufferInfo)

                            // Counts only samples actually written, not samples dropped before the
                            // muxer started.
                            encodedFrameCount++
                            hasOutput = true
                            
                            val isKeyFrame = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                            val frameType = if (isKeyFrame) "关键帧" else "P帧"
                            
                            LogUtils.d(TAG, "编码帧#$encodedFrameCount: " +
                                "时间=${bufferInfo.presentationTimeUs}us, " +
                                "类型=$frameType, " +
                                "大小=${bufferInfo.size}字节, " +
                                "flags=${bufferInfo.flags}")
                            
                            // P帧过小警告
                            if (!isKeyFrame && bufferInfo.size < 100) {
                                // The 100-byte threshold only triggers a log line; the frame is
                                // written either way.
                                LogUtils.w(TAG, "⚠️ P帧过小: 第${encodedFrameCount}帧, 仅${bufferInfo.size}字节, 时间=${bufferInfo.presentationTimeUs}us")
                            }
                        } else {
                            // A sample that arrives before the muxer starts is released below and
                            // lost.
                            LogUtils.w(TAG, "Muxer 未启动，无法写入帧 (muxerStarted=$muxerStarted, trackIndex=$videoTrackIndex)")
                        }
                    }

                    // Every non-config buffer goes back to the codec here, whether or not it was
                    // written.
                    encoder.releaseOutputBuffer(outputBufferIndex, false)

                    // EOS 标志
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        // The caller should stop polling once this flag is set.
                        isEOS = true
                        LogUtils.i(TAG, "收到 EOS 标志")
                    }
                }
                
                // Once this event is seen, startMuxer() adds the track, and later buffers can be
                // written.
                outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // 输出格式变化 - 现在有了真实的 SPS/PPS
                    val outputFormat = encoder.outputFormat
                    LogUtils.i(TAG, "输出格式变化 - Muxer 即将启动")
                    startMuxer(outputFormat)
                }
                
                // The timeout elapsed with no output; the result is (false, false), and the caller
                // simply polls again.
                outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // 没有输出,等待下一帧
                }
                
                else -> {
                    // Any other negative index is only logged, and the call returns no output.
                    LogUtils.w(TAG, "未知输出缓冲区索引: $outputBufferIndex")
                }
            }

            return EncodeResult(hasOutput, isEOS)

        } catch (e: Exception) {
            LogUtils.e(TAG, "编码帧失败", e)
            // Error results also carry hasOutput and isEOS as false, so a polling loop must check
            // error to stop.
            return EncodeResult.error("编码失败: ${e.message}")
        }
    }

    /**
     * 发送 EOS 信号
     */
    fun signalEndOfStream() {
        try {
            // With Surface input, end of stream is signalled here instead of by queueing an input
            // buffer; it then comes back as a flagged output buffer through encodeFrame().
            encoder?.signalEndOfInputStream()
            LogUtils.i(TAG, "发送 EOS 信号")
        } catch (e: Exception) {
            LogUtils.e(TAG, "发送 EOS 失败", e)
        }
    }

    /**
     * 刷新编码器
     */
    fun flush() {
        try {
            // Flushing drops buffers still inside the codec; the isStarted flag and the muxer are
            // left as they are.
            encoder?.flush()
            LogUtils.d(TAG, "刷新编码器")
        } catch (e: Exception) {
            LogUtils.e(TAG, "刷新失败", e)
        }
    }

    /**
     * 停止编码器
     */
    fun stop() {
        try {
            encoder?.stop()
            // isStarted is cleared only if encoder.stop() did not throw.
            isStarted = false
            LogUtils.d(TAG, "停止编码器")
        } catch (e: Exception) {
            LogUtils.e(TAG, "停止失败", e)
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // One try block covers the remaining steps, so an exception there skips all later releases. The
        // muxer is stopped before the encoder is released.
        try {
            if (muxerStarted) {
                // A muxer stop failure has its own catch, so the muxer and codec are still
                // released after it.
                try { muxer?.stop() } catch (e: Exception) { LogUtils.e(TAG, "停止 Muxer 失败", e) }
                muxerStarted = false
                LogUtils.i(TAG, "Muxer 已停止")
            }

            muxer?.release()
            muxer = null

            if (isStarted) {
                // stop() catches its own exceptions, so a failed stop still lets the codec be
                // released.
                stop()
            }

            encoder?.release()
            encoder = null

            surface?.release()
            surface = null
            
            // encodedFrameCount is not reset here.
            videoTrackIndex = -1
            isStarted = false
            
            LogUtils.i(TAG, "释放资源完成")
        } catch (e: Exception) {
            LogUtils.e(TAG, "释放资源失败", e)
        }
    }

    /**
     * 编码结果
     */
    data class EncodeResult(
        val hasOutput: Boolean,  // 是否有编码输出
        val isEOS: Boolean,      // 是否是流结束
        val error: String? = null  // 错误信息
    ) {
        companion object {
            /**
             * Builds a result with both flags false and the given message as its error.
             */
            fun error(message: String) = EncodeResult(false, false, message)
        }
    }
}
